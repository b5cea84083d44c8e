/*
 * Builds one screen from a parent question whose group text lists comma-separated sub-question
 * ids, adding a label row and an input for each applicable sub-question. The input is a text
 * field, or a spinner for the preferred-contact-time subtype. Inputs go into textHashMap keyed by
 * sub-question id in group-text order. bind, validateAnswer and save each walk that map to load,
 * check and write back the sub-question answers. addAnswerGui must run first, since the others
 * read textHashMap, qtnIndex and mContactSpinner, which it sets. The spinner starts disabled and
 * the phone field's text watcher enables it once a number is typed.
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rux.app.R;
import rux.bom.EmbeddedImages;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.Tuple;
import rux.ws.WSHelper;

/**
 * This class is use to display the Group Text Questions
 */
public class GroupQtn extends QtnGui {
	private Context c;
	/**
	 * Maps each shown sub-question id to its text field, or for the contact-time subtype to the
	 * spinner's selected item; LinkedHashMap keeps the group-text order that validateAnswer relies
	 * on.
	 */
	LinkedHashMap<String, Object> textHashMap;
	/**
	 * Characters rejected by the input filter on every text field.
	 */
	static String NOT_ALLOWED_CHAR = "&<>";
	/**
	 * Holds only the most recently created text field; hideKeyboard uses its window token.
	 */
	EditText edit;
	String[] groupQtnArr;
	TextView qtnText;
	TextView qtnTextLabel;
	CheckBox checkBox;
	private Spinner mContactSpinner;
	ArrayAdapter<String> mSpinnerAdapter;
	HashMap<String, Integer> qtnIndex;
	Tuple qtns = WSHelper.qtns;
	ImageView mImagePrefixView;
	/**
	 * Id given to the prefix image so a label can be placed RIGHT_OF it.
	 */
	final int IMAGE_PREFIX_VIEW_ID = 1;

	/**
	 * Set once a contact-time spinner is built; the phone field's watcher only touches the spinner
	 * when this is true.
	 */
	boolean mspinner = false;
	String[] spinnerText;

	public GroupQtn(QtnData qtn) {
		super(qtn);
	}

	@Override
	protected void addAnswerGui(LinearLayout lay) {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		c = lay.getContext();
		// Guards against rebuilding on repeated calls; created is set only after at least one
		// sub-question is added, so a group with none shown is retried next time.
		if (!created) {
			qtnIndex = WSHelper.qtnIndex;
			// Spaces are stripped so "a, b" splits into the ids "a" and "b".
			String qtnGroupText = data.getQtnGroupText().replace(" ", ""); // get
			// comma
			// separated
			// question
			// id's
			// from
			// main
			// question
			groupQtnArr = qtnGroupText.split(","); // separate main question in
			// to an array of sub question
			// id's
			textHashMap = new LinkedHashMap<String, Object>(); // init
																// LinkedHashMap
																// for
																// retrieving
																// the value
																// from it after
																// bind
			if (groupQtnArr.length > 0) {

				for (String qtn : groupQtnArr) {
					QtnData q = new QtnData(
							qtns.getElemByIndex(qtnIndex.get(qtn)));
					// An empty applicability rule leaves the sub-question's default applicability
					// unchanged.
					if (!q.getAppRule().equals("")) {
						q.setApplicable(WSHelper.appRuleInterpreter(q
								.getAppRule()));
					}
					// Sub-questions with the always-false rules "1=0" or "0=1" are skipped even if
					// they are marked applicable.
					if (q.getApplicable() && q.getGroupQtn()
							&& !q.getAppRule().equals("1=0")
							&& !q.getAppRule().equals("0=1")) {
						// *****Sub Question Label
						String htmlText = q.getText().replace("\\n", "<br>");
						final Pattern pattern = Pattern
								.compile("^(https?:\\/\\/)?www\\.([\\da-z\\.-]+)\\.([a-z\\.]{2,6})\\/[\\w \\.-]+?\\.pdf$");
						final Matcher matcher = pattern.matcher(htmlText);
						if (htmlText.contains("http")
								&& matcher.find()) {
							int index = htmlText.indexOf("http");
							htmlText = htmlText.substring(0, index)
									+ "https://docs.google.com/gview?embedded=true&url="
									+ htmlText.substring(index);
						}

                        RelativeLayout labelLayout = new RelativeLayout(c);
                        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        mImagePrefixView = new ImageView(c);
                        mImagePrefixView.setId(IMAGE_PREFIX_VIEW_ID);
                        mImagePrefixView.setPadding(
                                Util.convertPixelToDP(qnrAct, 5), // left
                                Util.convertPixelToDP(qnrAct, 5), // top
                                Util.convertPixelToDP(qnrAct, 5), // right
                                Util.convertPixelToDP(qnrAct, 5) // bottom

                        );
                        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                                Util.convertPixelToDP(qnrAct, 50),
                                Util.convertPixelToDP(qnrAct, 50)
                        );
                        viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        labelLayout.addView(mImagePrefixView, viewParams);

                        qtnText = new TextView(c);
                        qtnText.setTextSize(20);
                        qtnText.setText(Html.fromHtml(htmlText));
						qtnText.setPadding(Util.convertPixelToDP(qnrAct, 10), // left
                                Util.convertPixelToDP(qnrAct, 14), // top
                                Util.convertPixelToDP(qnrAct, 10), // right
                                Util.convertPixelToDP(qnrAct, 15) // bottom

                        );

                        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

						// Centered by default; the image branches below add RIGHT_OF so the text
						// sits beside a shown prefix image.
						textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        labelLayout.addView(qtnText, textParams);

						// image display
						if (q.getImagePrefixType("prefixImageType")!= null) {
							if (EmbeddedImages.isEmbeddedImageType(q.getImagePrefixType("prefixImageType"))) {
								// Combination of Text and Image
								textParams.addRule(RelativeLayout.RIGHT_OF,IMAGE_PREFIX_VIEW_ID);
								mImagePrefixView.setImageDrawable(AppCompatResources.getDrawable(c, EmbeddedImages.getImageResourceByType(q.getImagePrefixType("prefixImageType"))));

								// Display Loaded Bitmap
								mImagePrefixView.setVisibility(View.VISIBLE);

							} else if (q.getImagePrefixType("prefixImageType") == Global.CUSTOM_SYM) {
								if (q.getCustomImagePrefixData() != null) {
									textParams.addRule(RelativeLayout.RIGHT_OF,IMAGE_PREFIX_VIEW_ID);
									// Custom Image downloaded from the web
									mImagePrefixView.setImageBitmap(q.getCustomImagePrefixData());
										// Display Loaded Bitmap
								mImagePrefixView.setVisibility(View.VISIBLE);
								}

							}

						} // end if
						
						
						

						Typeface face = Typeface.create("sans-serif-condensed", 20);
						qtnText.setTypeface(face);
						// Lets links in the HTML label respond to taps.
						qtnText.setMovementMethod(LinkMovementMethod.getInstance());
						if (Global.QNR_TEXT_TYPE != -1)
							qtnText.setTypeface(null, Global.QNR_TEXT_TYPE);
						UserFactory.setClientSettings(qnrAct, null);
						if (Global.ACTIVE_CLIENT.equals("73")) {
							qtnText.setTextColor(Color.parseColor("#2F4F4F"));
						} else {
							qtnText.setTextColor(c.getResources().getColor(
									R.color.qnr_text));
						}

						// ***************

						InputMethodManager imm = (InputMethodManager) lay
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						edit = new EditText(lay.getContext());
						edit.setTag("textAnswer");

						// set keyboard for phone and email text question

						if (q.getSubType() == q.PHONE_TEXT_QTN) {
							edit.setInputType(InputType.TYPE_CLASS_PHONE);

						} else if (q.getSubType() == q.EMAIL_TEXT_QTN) {
							edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						}
						
						// Prefered Contact Time is shown as a spinner
						else if (q.getSubType() == q.PREFERED_TIME_TEXT_QTN) {
							
							// The subtype branches are exclusive, so for a spinner sub-question
							// the EditText created above keeps its default input type and is never
							// added to the layout.
							mspinner = true;
							mContactSpinner = new Spinner(qnrAct);
							List<OptData> pickListOptions = q.getPicklist()
									.getOptions();
							// One slot more than the options, so index 0 is a blank entry. Three
							// options give four entries: "", then the three option texts.
							spinnerText = new String[pickListOptions.size() + 1];
							spinnerText[0] = "";

							for (int i = 1; i < pickListOptions.size() + 1; i++)
								spinnerText[i] = pickListOptions.get(i - 1)
										.getText();

							if (!(Global.ACTIVE_CLIENT.equals("78")))
								mContactSpinner
										.setBackgroundResource(R.drawable.textfield_default);

							mContactSpinner.setBackgroundColor(Color
									.parseColor("#A9A9A9"));
							mSpinnerAdapter = new ArrayAdapter<String>(
									qnrAct,
									android.R.layout.simple_spinner_item,
									spinnerText);
							mSpinnerAdapter
									.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
							mContactSpinner.setAdapter(mSpinnerAdapter);
							// Disabled until a phone number is typed; the text watcher enables and
							// re-greys it.
							mContactSpinner.setEnabled(false);

							mContactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> adapterView, View view,
										int i, long l) {
									// A selection writes the chosen text as the parent question's
									// answer and reports the change.
									data.setAnswer("string",
											mSpinnerAdapter.getItem(i));
									onChange();
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> adapterView) {
								}
							});

						}

						else
							edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

						UserFactory.setClientSettings(null, edit);
						if (Global.ACTIVE_CLIENT.equals("78")) {
							edit.setBackgroundResource(R.drawable.survey_button);
							edit.setPadding(20, edit.getPaddingTop(), 20,
									edit.getPaddingBottom());
							edit.setMinHeight(80);
						} else {
							edit.setBackgroundResource(R.drawable.textfield_default);
						}
						// Rejects the whole inserted chunk if any character in it is one of
						// NOT_ALLOWED_CHAR: pasting "a<b" inserts nothing, while "ab" passes
						// because null keeps the source.
						InputFilter filter = new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								for (int i = start; i < end; i++) {
									if (NOT_ALLOWED_CHAR.indexOf(source
											.charAt(i)) != -1) {
										return "";
									}
								}
								return null;
							}

						};

						edit.setFilters(new InputFilter[] { filter });
						try {
							// When the current question's name ends in "_ph", only digits are
							// accepted, with no sign or decimal point. Any exception here leaves
							// the default key listener in place.
							if (Global.pendingSurvey.getCurrQtnGui().getData()
									.getName().endsWith("_ph")) {
								edit.setKeyListener(new DigitsKeyListener(
										false, false));
							}
						} catch (Exception e) {

						}

						edit.addTextChangedListener(new TextWatcher() {
							@Override
							public void afterTextChanged(Editable s) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								// Looks the field up by the id captured from the loop, so each
								// watcher acts on its own sub-question's field.
								if (textHashMap.get(qtn) instanceof EditText) {
									EditText edit = (EditText) textHashMap
											.get(qtn);
									if (edit.getText().length() > 0) {
										// Non-empty text marks the group answered and stores the
										// emoji-stripped text as the parent answer. The color
										// resets to black, undoing the red that validateAnswer
										// sets.
										setAnswered(edit.getText().length() > 0);
										data.setAnswer(
												"string",
												removeEmoji(edit.getText()
														.toString()));
										edit.setTextColor(Color.BLACK);
										QtnData q = new QtnData(
												qtns.getElemByIndex(qtnIndex
														.get(qtn)));

										// enable the Spinner once a phone
										// number is entered in the EditText
										if (q.getSubType() == q.PHONE_TEXT_QTN
												&& mspinner) {
											mContactSpinner.setEnabled(true);
											if (Global.ACTIVE_CLIENT
													.equals("78")) {
												mContactSpinner
														.setBackgroundResource(R.drawable.survey_button);
												mContactSpinner.setPadding(
														10,
														mContactSpinner
																.getPaddingTop(),
														10, mContactSpinner
																.getPaddingBottom());
												mContactSpinner
														.setMinimumHeight(80);
											} else {
												mContactSpinner
														.setBackgroundColor(Color
																.parseColor("#FFFFFF"));
											}
										}

									} else {

										// Clearing a field sets the parent answer to null but does
										// not call setAnswered(false).
										data.setAnswer("string", null);
										
										QtnData q = new QtnData(
												qtns.getElemByIndex(qtnIndex
														.get(qtn)));

										// reset and disable the Spinner when
										// no phone number is entered
										if (q.getSubType() == q.PHONE_TEXT_QTN
												&& mspinner) {
											
											// Emptying the phone field resets the spinner to its
											// blank entry, disables it and greys it again.
											mContactSpinner.setSelection(0);
											mContactSpinner.setEnabled(false);
											mContactSpinner
													.setBackgroundColor(Color
															.parseColor("#A9A9A9"));
										}
										
										

									}

								}
								// Runs on every edit, empty or not.
								onChange();
							}
						});

						// For the spinner subtype the map holds the selected item rather than the
						// spinner, so later methods reach the spinner through mContactSpinner.
						if(q.getSubType() == q.PREFERED_TIME_TEXT_QTN)
						textHashMap.put(qtn, mContactSpinner.getSelectedItem());
						else
							textHashMap.put(qtn, edit);
						created = true;
						lay.addView(labelLayout, layoutParms);

						if(q.getSubType() == q.PREFERED_TIME_TEXT_QTN)
							lay.addView(mContactSpinner);
							else{
								lay.addView(edit);
							}	
							

					}
				}

			}
		}

	}

	@Override
	public void bind() {
		// Reloads each input from its sub-question's stored answer. Spinner entries match by text
		// through the adapter position and are skipped when the stored answer is null.
		for (Map.Entry<String, Object> entry : textHashMap.entrySet()) {
			QtnData q = new QtnData(
					qtns.getElemByIndex(qtnIndex.get(entry.getKey())));
			if (entry.getValue() instanceof EditText) {
				EditText text = (EditText) entry.getValue();
				text.setText(q.getAnswer().getStringVal());

			} else {
				if (q.getSubType() == q.PREFERED_TIME_TEXT_QTN
						&& q.getAnswer().getStringVal() != null)
					mContactSpinner.setSelection(mSpinnerAdapter.getPosition(q
							.getAnswer().getStringVal()));
			}
		}
	}

	public String removeEmoji(String charToConvert) {
		// Replaces each run of characters from the Miscellaneous Symbols and Pictographs or
		// Emoticons blocks with one "*". For example, "hi" followed by two emoticons becomes
		// "hi*".
		return charToConvert.replaceAll(
				"[\\p{InMiscellaneousSymbolsAndPictographs}\\p{InEmoticons}]+",
				"*");
	}

	@Override
	public void validateAnswer() {
		// Every failing field is turned red rather than stopping at the first failure, so the user
		// sees all problems at once.
		boolean isTextQtnValid = true;
		String strphone = "";

		for (Map.Entry<String, Object> entry : textHashMap.entrySet()) {

			QtnData q = new QtnData(
					qtns.getElemByIndex(qtnIndex.get(entry.getKey())));
			if (entry.getValue() instanceof EditText) {
				EditText text = (EditText) entry.getValue();
				String strValue = text.getText().toString().trim();
				
				if (q.getSubType() == q.PHONE_TEXT_QTN) {
					// Remembered for the spinner check below; it only takes effect when the phone
					// entry comes before the spinner in group-text order.
					strphone = strValue;
				}

				// Reduces to "optional and empty": an optional field left blank is skipped, while
				// an optional field with text is still checked below.
				if (WSHelper.appRuleInterpreter(q.getOptionalRule())
						&& (!WSHelper.appRuleInterpreter(q.getOptionalRule()) || strValue
								.isEmpty())) {
					// Do Nothing
				} else if (q.getSubType() == q.PHONE_TEXT_QTN
						&& (!Patterns.PHONE.matcher(strValue).matches()
								|| strValue.length() < 6 || strValue.length() > 15)) {
					text.setTextColor(Color.RED);
					isTextQtnValid = false;

				} else if (q.getSubType() == q.EMAIL_TEXT_QTN
						&& !Patterns.EMAIL_ADDRESS.matcher(strValue)
								.matches()) {
					text.setTextColor(Color.RED);
					isTextQtnValid = false;

				} else if (text.getText().toString().trim().isEmpty()) {
					text.setTextColor(Color.RED);
					isTextQtnValid = false;
				}


				// Prefered Contact Time must be selected once a phone is entered
			} else if (!strphone.equals("")
					&& mContactSpinner.getSelectedItem() == "")
				isTextQtnValid = false;
		}

		// Only reflects the last call; each call rechecks every field from scratch.
		validAnswer = isTextQtnValid;
	}

	@Override
	public boolean save() {
		boolean ret = false;
		// Runs only when modified is set; it clears the flag and returns true so the caller knows
		// answers were written.
		if (modified) {
			hideKeyboard();
			// The parent's own answer is blanked, and each value is then set on a QtnData built
			// over the sub-question's element in qtns.
			data.setAnswer("string", "");

			for (Map.Entry<String, Object> entry : textHashMap.entrySet()) {
				QtnData que = new QtnData(
						qtns.getElemByIndex(qtnIndex.get(entry.getKey())));
				if (entry.getValue() instanceof EditText) {
					EditText text = (EditText) entry.getValue();
					// The same emoji replacement as in the text watcher is applied before storing.
					String val = removeEmoji(text.getText().toString());
					que.setAnswer("string", val);
				} else {
					if (que.getSubType() == que.PREFERED_TIME_TEXT_QTN)
						que.setAnswer("string", mContactSpinner
								.getSelectedItem());
				}

			}
			modified = false;
			ret = true;
		}
		return ret;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the last created text field's window token to close the soft keyboard for the
		// screen.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

}
