package com.ibm.wbit.ui.solution.editor;

import com.ibm.wbit.ui.solution.server.Activator;

import java.util.logging.Level;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the browser that shows the diagram page and talks to it. The page calls back through two
 * functions installed here: dirtyEditor() and solutionStatus(text); the latter hands the page's
 * status strings to the status text listener, since WebKitGTK raises no status event for
 * window.status. Both return to the page at once and hand the call on to the UI thread: on WebKitGTK
 * the page waits for a function call, so a script the editor ran inside one would time out.
 */
public class SolutionBrowserFactory {

	public static Composite createBrowser(Composite parent, int style) {
		try {
			return new Browser(parent, style);
		} catch (SWTError e) {
			Activator.getLogger().log(Level.SEVERE, "No browser for the solution editor", e); //$NON-NLS-1$
			return null;
		}
	}

	public static boolean setEditorForSolutionEditor(Composite browser, final SolutionEditor editor) {
		if (!(browser instanceof Browser) || browser.isDisposed()) {
			return false;
		}
		new BrowserFunction((Browser) browser, "dirtyEditor") { //$NON-NLS-1$
			public Object function(Object[] arguments) {
				browser.getDisplay().asyncExec(editor::dirtyEditor);
				return null;
			}
		};
		return true;
	}

	public static boolean addStatusTextLineListenerToBrowser(Composite browser, final StatusTextListener listener) {
		if (!(browser instanceof Browser) || browser.isDisposed()) {
			return false;
		}
		final Browser swtBrowser = (Browser) browser;
		swtBrowser.addStatusTextListener(listener);
		new BrowserFunction(swtBrowser, "solutionStatus") { //$NON-NLS-1$
			public Object function(Object[] arguments) {
				StatusTextEvent event = new StatusTextEvent(swtBrowser);
				event.text = arguments.length > 0 ? String.valueOf(arguments[0]) : ""; //$NON-NLS-1$
				swtBrowser.getDisplay().asyncExec(() -> listener.changed(event));
				return null;
			}
		};
		return true;
	}

	public static boolean solutionBrowserExecute(Composite browser, String script) {
		return browser instanceof Browser && !browser.isDisposed() && ((Browser) browser).execute(script);
	}

	public static boolean solutionBrowserSetUrl(Composite browser, String url) {
		return browser instanceof Browser && !browser.isDisposed() && ((Browser) browser).setUrl(url);
	}
}
