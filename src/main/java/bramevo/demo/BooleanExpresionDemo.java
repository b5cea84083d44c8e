/*
 * Runs a small AWT window that evaluates a boolean expression as the user types it. Each edit of
 * the text field, and each change of the reading-direction choice, calls updateTextArea. That
 * method parses the text with BooleanExpression in the chosen direction and shows either the
 * parsed form and its value, or the exception text. The component can run as an applet or from
 * main, which hosts it in a Frame and calls init itself.
 */
package bramevo.demo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import bramevo.BooleanExpression;

public final class BooleanExpresionDemo
extends Applet 
implements TextListener, ItemListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These two labels are both the Choice entries and the keys that updateTextArea compares
	 * against, so renaming one changes both the menu and the dispatch.
	 */
	private static final String LR = "Read left to right";
	private static final String RL = "Read right to left";
	
	private TextField fieldBooleanExpression = 
			new TextField("!true&&false||true", 34);
	private Choice booleanExpressionType  = 
			new Choice();
	private TextArea outResult =
			new TextArea();
	
	public BooleanExpresionDemo() {}

	public void init() 
	{
		this.setLayout(new BorderLayout());
		
		final Panel input = new Panel();
		input.add(new Label("Boolean expression to evaluate:", Label.RIGHT));
		input.add(this.fieldBooleanExpression);
		input.add(this.booleanExpressionType);
		this.add(input, BorderLayout.NORTH);
		
		this.add(this.outResult, BorderLayout.CENTER);
		this.setSize(600, 150);
		
		// Initial data
		this.booleanExpressionType.add(LR);
		this.booleanExpressionType.add(RL);

		// Listener
		this.booleanExpressionType.addItemListener(this);
		this.fieldBooleanExpression.addTextListener(this);
		
		// Trigger initial calculation
		textValueChanged(null);
	}
	
	public void itemStateChanged(ItemEvent itemEvent) {
		this.updateTextArea();
	}

	public void textValueChanged(TextEvent textEvent) {
		this.updateTextArea();
	}

	private void updateTextArea() {
		final String booleanExpression = this.fieldBooleanExpression.getText();
		final String selectedItem = this.booleanExpressionType.getSelectedItem();
		try {
			final BooleanExpression be;
			if (LR.equals(selectedItem)) {
				be = BooleanExpression.readLeftToRight(booleanExpression);
			} else if (RL.equals(selectedItem)) {
				be =  BooleanExpression.readRightToLeft(booleanExpression);
			} else {
				// This is reached only if the Choice holds an entry other than the two labels
				// above.
				throw new IllegalArgumentException(
					"selectedItem is diferent of '" + LR + "' and '" + RL + "' (selectedItem='"+selectedItem+"')");
			}
			
			// The output has the form "<parsed expression> == <value>", for example "... == true".
			this.outResult.setText(be.toString() + " == " + be.booleanValue());
			
		} catch (Throwable t) {
			final StringBuilder exceptionText = new StringBuilder();
			exceptionText.append(t.getClass().getName());
			String exceptionMessage = t.getMessage();
			if(exceptionMessage != null) {
				exceptionText.append("\n");
				exceptionText.append(exceptionMessage);
			}
			// Only show the stack frames belonging to the library
			StackTraceElement[] stackTraceElements = t.getStackTrace();
			for(int i=0; i < stackTraceElements.length; i++) {
				String stackTraceElement = stackTraceElements[i].toString();
				// The filter compares the frame text against the prefix of the package that holds
				// BooleanExpression, so frames from this demo's subpackage also pass it.
				if (stackTraceElement.startsWith(BooleanExpression.class.getPackage().getName())) {
					exceptionText.append("\n\t");
					exceptionText.append(stackTraceElements[i]);
				}
			}
			this.outResult.setText(exceptionText.toString());
		}
	}
	
	public static void main(String[] args) 
	{
		final Frame frame = new Frame("Boolean Expression Demo");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				System.exit(0);
			}
		});
		final BooleanExpresionDemo demo = new BooleanExpresionDemo(); 
		frame.add(demo);
		// Outside an applet container nothing calls init, so main must call it before packing the
		// frame.
		demo.init();

		frame.pack();
		frame.setVisible(true);
	}
	
}
