/*
 * A numeric entry question: an EditText limited to 12 characters whose key listener allows a sign
 * and a decimal point according to the question format. "sf" allows both, "sw" only the sign, "uf"
 * only the point, and any other format neither. Typing updates the answered state and clears the
 * stored answer when the field is emptied. save parses the text into a real answer.
 */
package rux.bom.qtn;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import rux.app.R;
import rux.bom.QtnData;

public class NumberQtn extends QtnGui
{
	EditText edit;

	public NumberQtn(QtnData qtnAnswer)
	{
		super(qtnAnswer);
	}

	@Override
	protected void addAnswerGui(LinearLayout layout)
	{
		if(!created)
		{
			edit	= new EditText(layout.getContext());
			edit.setBackgroundResource(R.drawable.textfield_default);
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)}); // Limit the input to 12 characters
			edit.setKeyListener(new DigitsKeyListener(allowSigned(), allowDecimal()));
			edit.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Emptying the field clears the stored answer at once, because save skips
					// empty text and would otherwise keep the old value.
					int len = edit.getText().length();
					setAnswered(len > 0);
					if (len == 0)
						data.setAnswer("real", null);

					onChange();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			created = true;
		} else {
			// On later calls the existing field is reused after being detached from its previous
			// parent.
			removeParentViews(edit);
		}

		layout.addView(edit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean canOk()
	{
		// Text made only of whitespace counts as empty.
		return !edit.getText().toString().trim().isEmpty();
	}

	protected boolean allowSigned()
	{
		String	format	= getData().getFormat();

		return "sf".equals(format) || "sw".equals(format);
	}

	protected boolean allowDecimal()
	{
		String	format	= getData().getFormat();

		return "sf".equals(format) || "uf".equals(format);
	}

	@Override
	public void bind()
	{
		String	answer = data.getAnswer().getStringVal();

		// For example, a stored "12.0" is shown as "12", and "12.7" is cut to "12" by the cast.
		if(!allowDecimal() && answer.length() > 0)	// Whole numbers are shown without a fraction part
		{
			double asDouble	= Double.parseDouble(answer);

			answer = Long.toString((long)asDouble);
		}

		edit.setText(answer);
		setAnswered(!answer.isEmpty());
	}

	@Override
	public boolean save()
	{
		boolean saved = true;

		// Returns false when nothing changed or the field is empty, leaving the stored answer
		// unchanged.
		if (modified  && edit.getText().length() > 0)
		{
			int len = edit.getText().length();
			setAnswered(len > 0);

			String	text	= edit.getText().toString();
			Double value;
			try {
				// In the conditional a Long result is widened to double, so "42" is stored as 42.0
				// in both formats.
				value = (len > 0) ? (allowDecimal() ? Double.parseDouble(text) : Long.parseLong(text)) : null;
			} catch (NumberFormatException e) {
				// A lone "-" or "." passes the key listener but holds no number: no answer.
				value = null;
				setAnswered(false);
			}

			data.setAnswer("real", value);
			modified = false;
		} else {
			saved = false;
		}

		return saved;
	}
}
