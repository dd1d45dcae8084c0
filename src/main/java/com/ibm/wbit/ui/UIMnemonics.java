package com.ibm.wbit.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** Gives the buttons and labels of a page mnemonics: each the first letter of its text not yet taken. */
public class UIMnemonics {

	/** With isWizardPage the letters of the wizard's Back, Next and Finish buttons are left to them. */
	public static void setWizardPageMnemonics(Composite page, boolean isWizardPage) {
		Set<Character> used = new HashSet<Character>();
		if (isWizardPage) {
			used.add('b');
			used.add('n');
			used.add('f');
		}
		setMnemonics(page, used);
	}

	private static void setMnemonics(Composite composite, Set<Character> used) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button) {
				((Button) control).setText(addMnemonic(((Button) control).getText(), used));
			} else if (control instanceof Label) {
				((Label) control).setText(addMnemonic(((Label) control).getText(), used));
			} else if (control instanceof Composite) {
				setMnemonics((Composite) control, used);
			}
		}
	}

	private static String addMnemonic(String text, Set<Character> used) {
		if (text.indexOf('&') >= 0) {
			return text;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = Character.toLowerCase(text.charAt(i));
			if (Character.isLetter(c) && used.add(c)) {
				return text.substring(0, i) + '&' + text.substring(i);
			}
		}
		return text;
	}
}
