package rux.bom.qtn;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Currency;
import java.util.Locale;

import rux.app.R;
import rux.bom.QtnData;

/**
 * An amount of money: a NumberQtn that takes unsigned decimals ("real" answer) shown after the
 * currency's symbol. The question's format holds the ISO 4217 code of the currency; without one
 * the device locale's currency is used.
 */
public class CurrencyQtn extends NumberQtn
{
	TextView symbol;

	public CurrencyQtn(QtnData data)
	{
		super(data);
	}

	@Override
	protected void addAnswerGui(LinearLayout layout)
	{
		super.addAnswerGui(layout);

		// The symbol view is built once and reused each time the answer area is built again.
		if(symbol == null)
		{
			String	format	= getData().getFormat();
			// A format that is not an ISO 4217 code makes getInstance throw
			// IllegalArgumentException.
			Currency currency = format.length() > 0 ? Currency.getInstance(format) : Currency.getInstance(Locale.getDefault());

			symbol = new TextView(layout.getContext());
			// The symbol is given for the device's default locale.
			symbol.setText(currency.getSymbol());
			symbol.setTextColor(layout.getResources().getColor(R.color.qnr_text));
		}
		// NumberQtn empties the old parent before adding the field again, so the symbol is free
		// to go just before it.
		layout.addView(symbol, layout.indexOfChild(edit));
	}

	@Override
	protected boolean allowSigned()
	{
		return false;
	}

	@Override
	protected boolean allowDecimal()
	{
		return true;
	}
}
