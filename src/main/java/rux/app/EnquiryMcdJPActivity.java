/*
 * Builds the contact screen. onCreate fills the layout's text views with localized strings from
 * MLHelper, some rendered as HTML with FAQ, mail and phone links. It also prepares a mail body
 * that carries the user ID, device model, OS version and app version. startEmail later sends that
 * body to the support address, so it depends on onCreate having set deviceInfo first.
 */
package rux.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rux.app.app.BaseActivity;
import rux.bom.ActivityState;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.UserFactory;
import rux.misc.Global;

public class EnquiryMcdJPActivity extends BaseActivity {
	TextView mHeader;
	TextView mSubheader1;
	TextView mSubheader2;
	TextView mBlock1;
	TextView mBlock2;
	TextView mBlock3;
	TextView mBlock4;
	TextView mBlock5;
	/**
	 * Serves both as the mailto target in mBlock3 and as the EXTRA_EMAIL recipient in startEmail,
	 * so changing it updates both paths.
	 */
	String email = "support@support.example";
	/**
	 * Placed into the tel: link of mBlock5.
	 */
	String phone = "0120-000-000";
	/**
	 * Null until onCreate builds it; startEmail passes it as the mail text.
	 */
	String deviceInfo;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_mcdjp);
  		mHeader = (TextView) findViewById(R.id.enquiry_header);
  		mSubheader1 = (TextView) findViewById(R.id.enquiry_subheader1);
  		mSubheader2 = (TextView) findViewById(R.id.enquiry_subheader2);
  		mBlock1 = (TextView) findViewById(R.id.enquiry_block1);
  		mBlock2 = (TextView) findViewById(R.id.enquiry_block2);
  		mBlock3 = (TextView) findViewById(R.id.enquiry_block3);
  		mBlock4 = (TextView) findViewById(R.id.enquiry_block4);
  		mBlock5 = (TextView) findViewById(R.id.enquiry_block5);
  		
  		// A prompt followed by empty lines leaves room for the user's message above the divider,
  		// and the device details below it are meant to stay in the sent mail.
  		deviceInfo = 
  				"メール本文にお問い合わせ内容をご記入下さい。\r\n"
  				+"↓↓↓\r\n\r\n\r\n\r\n\r\n\r\n"
  				+"----------------------------------\r\n"
  				+"*下記の情報はお問い合わせ時に必要な為、削除しないようお願い致します。\r\n\r\n"
  				+"****お問い合わせ端末情報****\r\n"
  				+"ユーザーID : "+DeviceUserObject.getId(Global.deviceUser)+"\r\n"
  				+"端末モデル : "+Build.MANUFACTURER+" "+Build.MODEL+"\r\n"
  				+"OSバージョン : "+Build.VERSION.RELEASE+"\r\n"
  				+"アプリバージョン : "+Global.ruxVersionName+"\r\n\r\n"
  				
  				+"こちらはサンプルアプリ（操作・不具合）についてのお問い合わせのみ受け付けさせていただいております。\r\n\r\n"
  				+"サンプルのサービス、店舗についてのお問い合わせは、誠にお手数ではございますが、\n"
  				+"サンプルお客様サービス室（0120-000-000、受付時間：9:00-17:00）まで\n"
  				+"ご連絡いただきますようお願い申し上げます。\n\r\n"
  				+"尚、頂いたお問い合わせには、なるべく早い返答をさせて頂いておりますが、\n"
  				+"内容によっては、お時間を頂く場合がございますので、予めご了承の程お願い申し上げます。\n\r\n"
  				+"サンプルアプリサポートデスク";
  		
  		// Html.fromHtml turns the <u> tags into an underline span, so the header shows as
  		// underlined text instead of literal tags.
  		mSubheader1.setText(Html.fromHtml("<u>"+MLHelper.get("appRelatedEnquiries")+"</u>"));
  		// The FAQ href comes from UserFactory.getFAQlink, so the link target is resolved at
  		// runtime rather than fixed in this class.
  		mBlock1.setText(Html.fromHtml(MLHelper.get("appEnquiriesBody")+" <a href=\""+UserFactory.getFAQlink(this)+"\">"+MLHelper.get("checkFAQ")+"</a> "+MLHelper.get("checkFAQ_a")));
  		mBlock3.setText(Html.fromHtml(MLHelper.get("contactAppSupport")+"<a href=\"mailto:"+email+"\">"+MLHelper.get("contactAppSupport_a")+"</a>"+" "+MLHelper.get("contactAppSupport_b")));
  		mBlock4.setText(MLHelper.get("restrictionEmailBody"));
  		mSubheader2.setText(Html.fromHtml("<u>"+MLHelper.get("generalEnquiriesHeader")+"</u>"));
  		mBlock5.setText(Html.fromHtml(MLHelper.get("generalEnquiriesBody")+"<a href=\"tel:"+phone+"\">"+MLHelper.get("generalEnquiriesBody_a")+"</a>"+" "+MLHelper.get("generalEnquiriesBody_b")));
  		
  		// LinkMovementMethod lets the anchors in these views respond to taps. Without a movement
  		// method, a TextView shows anchors but does not follow them.
  		mBlock1.setMovementMethod(LinkMovementMethod.getInstance());
  		mBlock5.setMovementMethod(LinkMovementMethod.getInstance());
  		
  		UserFactory.setClientSettings(this, null);
  		ActivityState.setNeedsUpdate(this, true);
  		
        // Send screen name to analytics
        Global.sendFAScreenOnly(this, "Enquiry");
    }
    
    public void startEmail(View v) {

			// The recipient goes in as a one-element array because EXTRA_EMAIL expects a String
			// array, and the body text goes in EXTRA_TEXT.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setData(Uri.parse("mailto:"));
			i.setType("text/html");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			i.putExtra(Intent.EXTRA_TEXT, deviceInfo);
			// Wrapping the intent in a chooser lets the user pick a mail app. A missing handler
			// raises ActivityNotFoundException, which is turned into a short toast instead of a
			// crash.
			try {
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
			}

    }
    
}
