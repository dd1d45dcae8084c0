/*
 * Hosts a browser-rendered solution diagram inside an Eclipse editor and bridges it to the
 * workbench in both directions. Java drives the page by running JavaScript functions through
 * browserExecute. The page answers by setting status text of the form Prefix#item;item, which
 * createBrowser's listener dispatches to the selection and visible-project callbacks. Workspace
 * resource events and index reference changes only record which projects need redrawing; setFocus
 * later waits for indexing and sends a single updateGraph call. Operations that need a reply from
 * the page (save, selection query, visible projects) set a waiting flag and spin the UI event loop
 * through releaseUIAndWait until a callback clears it.
 */
package com.ibm.wbit.ui.solution.editor;

import com.ibm.wbit.index.internal.IndexManager;
import com.ibm.wbit.project.WIDIndexConstants;
import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.ui.ElementDefinitionsNotifier;
import com.ibm.wbit.ui.ElementReferenceDelta;
import com.ibm.wbit.ui.IElementReferencesListener;
import com.ibm.wbit.ui.IndexSystemWaiter;
import com.ibm.wbit.ui.IndexSystemWaiterCallback;
import com.ibm.wbit.ui.internal.logicalview.IEditorWithSelectionAwareContents;
import com.ibm.wbit.ui.logicalview.model.ModuleReference;
import com.ibm.wbit.ui.solution.editor.actions.DeleteAction;
import com.ibm.wbit.ui.solution.editor.actions.FindAction;
import com.ibm.wbit.ui.solution.editor.actions.PrintAction;
import com.ibm.wbit.ui.solution.editor.actions.SaveAction;
import com.ibm.wbit.ui.solution.server.Activator;
import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;
import com.ibm.wbit.ui.solution.server.SolutionServerManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.internal.adaptor.EclipseEnvironmentInfo;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * Editor part whose only content is a browser control; dirty state, refresh bookkeeping and
 * pending page callbacks are all kept as fields and mutated from UI callbacks, resource listeners
 * and the browser status listener.
 */
public class SolutionEditor extends EditorPart implements IResourceChangeListener, IElementReferencesListener, IEditorWithSelectionAwareContents {

	protected Composite fRootComposite;
	protected Composite fBrowser;
	protected FindAction fFindAction;
	protected PrintAction fPrintAction;
	protected DeleteAction fDeleteAction;
	protected SaveAction fSaveAction;
	protected IFile fGraphMLFile;
	protected SolutionEditorStatusLineUpdater fStatusLineUpdater;
	protected SolutionEditorBIViewLinkWithEditorHelper fLinkWithEditorHelper;
	/**
	 * Model objects currently selected in the page, kept so that notifySelectionChanged and
	 * setSelection can skip a selection that equals this one as a set.
	 */
	protected Set<Object> fSelectedItems = new HashSet<Object>();
	/**
	 * Display-wide SWT.Settings listener created in createBrowser; kept so that dispose can
	 * unregister it.
	 */
	protected Listener fColorListener;
	
	/**
	 * Public wait flags; each is polled by an IReleaseUIThreadCondition while the UI loop spins,
	 * and is cleared when the page's reply arrives or when sending the request fails.
	 */
	public boolean isWaitingForServlet = false;
	public boolean isWaitingForServletOnSelection = false;
	public boolean isWaitingForServletOnGetVisibleProjectNames = false;

	/**
	 * Becomes true when high contrast is on at creation time, and is resynchronised by the theme
	 * listener; it feeds the hc parameter and changeHighContrast.
	 */
	public boolean fIsHighContrast = false;
	
	// Important: Use hex color description in the format RRGGBB
	public static String FOREGROUND_COLOR = "FFFFFF"; //$NON-NLS-1$
	/**
	 * Static and therefore shared by every open editor; createPartControl and the theme listener
	 * overwrite both values, and dirtyEditor reads them when it reloads the page.
	 */
	public static String BACKGROUND_COLOR = "000000"; //$NON-NLS-1$
	
	/**
	 * Prefixes of the status-text messages the page sends back; createBrowser's listener matches
	 * them with startsWith, so a message like SelectionChanged#a;b is dispatched by its leading
	 * word.
	 */
	public static String SELECTION_CHANGED_STATUS_PREFIX = "SelectionChanged"; //$NON-NLS-1$
	public static String GET_SELECTION_REQUEST_STATUS_PREFIX = "GetSelectionRequest"; //$NON-NLS-1$
	public static String UPDATE_FIND_DIALOG_MESSAGE_STATUS_PREFIX = "UpdateFindDialogMessage"; //$NON-NLS-1$
	public static String GET_VISIBLE_PROJECT_REQUEST_PREFIX = "GetVisibleProjects"; //$NON-NLS-1$
	
	/**
	 * Debounced job that asks the page to refit the graph; the resize listener cancels and
	 * reschedules it so that a burst of resize events gives only one fitContent call 200 ms after
	 * the last one.
	 */
	private UIJob fitContentJob =  new UIJob( "fit content job" ) //$NON-NLS-1$
	{
		public IStatus runInUIThread( IProgressMonitor monitor )
		{
			if( fBrowser != null && !fBrowser.isDisposed() )
			{
				boolean evaluated = browserExecute( "fitContent();" ); //$NON-NLS-1$
				if( !evaluated )
				{
					// Reporting cancel rather than OK signals that the script was not evaluated;
					// nothing here reschedules the job, so the next resize or move is what retries
					// it.
					return Status.CANCEL_STATUS;
				}
			}
			return Status.OK_STATUS;
		}
	};
	
	/**
	 * Loop condition for releaseUIAndWait: returning true keeps the event loop pumping, and
	 * returning false ends the wait.
	 */
	public interface IReleaseUIThreadCondition
	{
		public boolean shouldWait();
	}

	public static final String KEY_DELETE = "delete"; //$NON-NLS-1$
 
	/**
	 * File extensions whose change inside a project referenced by the solution triggers a partial
	 * redraw of that project in recursiveProcessDelta.
	 */
	public static final Set<String> INTERESTED_FILE_EXTENSIONS = new HashSet<String>();
	static {
		INTERESTED_FILE_EXTENSIONS.add("modulex"); //$NON-NLS-1$
		INTERESTED_FILE_EXTENSIONS.add("import"); //$NON-NLS-1$
		INTERESTED_FILE_EXTENSIONS.add("export"); //$NON-NLS-1$
		INTERESTED_FILE_EXTENSIONS.add("component"); //$NON-NLS-1$
		INTERESTED_FILE_EXTENSIONS.add("references"); //$NON-NLS-1$
		INTERESTED_FILE_EXTENSIONS.add("bpel"); //$NON-NLS-1$
	}
	
	/**
	 * Field initializers have already created the listener lists, so these registrations work
	 * before any control exists; both helpers then receive every selection change reported by the
	 * page.
	 */
	public SolutionEditor() {
		fStatusLineUpdater = new SolutionEditorStatusLineUpdater(this);
		fLinkWithEditorHelper = new SolutionEditorBIViewLinkWithEditorHelper(this);
		addSelectionChangedListener(fStatusLineUpdater);
		addSelectionChangedListener(fLinkWithEditorHelper);
	}
	
	/**
	 * Removes the listeners added in init and the theme listener, and disposes the browser
	 * explicitly.
	 */
	public void dispose() {
		// Unregisters from the workspace and the references notifier that init subscribed to, so
		// no resource event reaches this editor after it is closed.
		super.dispose();
		fStatusLineUpdater.dispose();
		fStatusLineUpdater = null;
		fLinkWithEditorHelper = null;
		ResourcesPlugin.getWorkspace().removeResourceChangeListener( this );
		ElementDefinitionsNotifier.getInstance().removeElementReferencesListener(this);
		if (fColorListener != null) {
			Display.getDefault().removeListener(SWT.Settings, fColorListener);
		}
		if (fBrowser != null) {
			fBrowser.dispose();
		}
	}

	/**
	 * Save is a two-step exchange with the page: saveGraphToFile is attempted twice at most, then
	 * the UI loop spins until setSaveRunnable supplies a runnable, which is run before the editor
	 * is marked clean.
	 */
	public void doSave(IProgressMonitor monitor) {
		boolean saved = false;
		try {	
			isWaitingForServlet = true;
			saved = browserExecute ( "saveGraphToFile();" ); //$NON-NLS-1$

			// retry once if the first attempt failed
			if (!saved) {
				saved = browserExecute ( "saveGraphToFile();" ); //$NON-NLS-1$
			}
			if (saved) {
				// Clearing the runnable before waiting is what makes the wait below end only on a
				// runnable delivered by this save, never on one left from an earlier save.
				fSaveRunnable = null;
			}
		} finally {
			if (saved) {
				// The condition keeps waiting while fSaveRunnable is null, so this call returns
				// only after setSaveRunnable is given a non-null runnable during the dispatched
				// events.
				releaseUIAndWait( new IReleaseUIThreadCondition() {
					public boolean shouldWait() {
						if (fSaveRunnable == null) {
							return true;
						}
						return false;
					}
				});
				isWaitingForServlet = false;
				if (fSaveRunnable != null) {
					fSaveRunnable.run();
					fSaveRunnable = null;
				}
				cleanEditor();
				
			}
		}
	}
	
	/**
	 * Booleans are sent quoted, so searching for it's case-sensitively, wrapping, forwards
	 * produces find('it\'s','true','true','false');.
	 */
	public void doFind( String findString, boolean caseSensitive, boolean wrap, boolean backwards ) {
		StringBuilder builder = new StringBuilder();
		builder.append( "find('" ); //$NON-NLS-1$
			builder.append( escapeJavaScriptString( findString ) ).append( "','" ); //$NON-NLS-1$
			builder.append( caseSensitive ).append( "','" ); //$NON-NLS-1$
			builder.append( wrap ).append( "','" ); //$NON-NLS-1$
			builder.append( backwards ).append( "');" ); //$NON-NLS-1$
		browserExecute ( builder.toString() );
	}

	/**
	 * Runs a save runnable that arrived outside doSave's wait and marks the editor clean either
	 * way.
	 */
	public void runSaveRunnable () {
		if (fSaveRunnable != null) {
			fSaveRunnable.run();
			fSaveRunnable = null;
		}
		cleanEditor();
	}
	
	public void doSaveAs() {
		// intentially do nothing... see isSaveAsAllowed()
	}

	/**
	 * Only FileEditorInput gives a graph file; any other input leaves fGraphMLFile null, which
	 * makes dirtyEditor skip its read-only check.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		if ( input instanceof FileEditorInput ) {
			fGraphMLFile = ((FileEditorInput)input).getFile();
			// Setting fSolution here is needed because resourceChanged may fire before
			// createPartControl sets it again, and recursiveProcessDelta calls fSolution.equals
			// without a null check.
			fSolution = fGraphMLFile.getProject(); // the resource listener below needs it before the control exists
		} else {
			fGraphMLFile = null;
		}	
		ResourcesPlugin.getWorkspace().addResourceChangeListener( this );
		ElementDefinitionsNotifier.getInstance().addElementReferencesListener(this);
	}

	/**
	 * Called when the page reports an edit; validateEdit gives the workspace a chance to make a
	 * read-only graph file writable before the editor is allowed to become dirty.
	 */
	public void dirtyEditor() {
		// if the graph file is read-only and cannot be made writable, reload the page
		// instead of marking the editor dirty
		if (fGraphMLFile != null 
				&& (fGraphMLFile.isReadOnly() 
					&& getSite() != null 
					&& ResourcesPlugin.getWorkspace().validateEdit(new IFile[] {fGraphMLFile}, getSite().getShell()).getSeverity() != IStatus.OK)) {
			
			// Rebuilds the same query string createPartControl uses, with the saved static
			// colours; with a solution named My App it reads
			// ?appName=My+App&url=...&nl=...&hc=false&fgColor=...&bgColor=..., because URLEncoder
			// encodes a space as a plus sign.
			StringBuilder builder = new StringBuilder();
			builder.append(SolutionServerManager.getHTMLURL());
			builder.append( "?appName=" ).append(URLEncoder.encode(fSolutionName, StandardCharsets.UTF_8)); //$NON-NLS-1$
			builder.append("&url=").append(SolutionServerManager.getServletURL()); //$NON-NLS-1$
			builder.append("&nl=").append(EclipseEnvironmentInfo.getDefault().getNL()); //$NON-NLS-1$
			builder.append( "&hc=").append(fIsHighContrast); //$NON-NLS-1$
			builder.append("&fgColor=").append(FOREGROUND_COLOR); //$NON-NLS-1$
			builder.append("&bgColor=").append(BACKGROUND_COLOR); //$NON-NLS-1$
			browserSetUrl(builder.toString());
			return;
		}
		
		// Marks dirty on the Java side, notifies the workbench so the title shows the dirty
		// marker, then tells the page to set its own dirty flag.
		fIsDirty = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);
		browserExecute ( "dirtyEditorFlag();" ); //$NON-NLS-1$
	}
	
	/**
	 * Every argument goes through escapeJavaScriptString because it is spliced between single
	 * quotes in the script.
	 */
	public void changeStickyNoteText( String id, String title, String description ) {
		browserExecute ( "changeStickyNoteText('" + escapeJavaScriptString( id ) + "','" + escapeJavaScriptString( title ) + "','" + escapeJavaScriptString( description ) + "' );" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void changeModuleColor( String id, String color ) {
		browserExecute ( "changeModuleColor('" + escapeJavaScriptString( id ) + "','" + escapeJavaScriptString( color ) + "' );" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Makes a value safe to place inside a single- or double-quoted JavaScript literal; a null
	 * value becomes the text null because of String.valueOf.
	 */
	private static String escapeJavaScriptString( String value ) {
		String text = String.valueOf( value );
		StringBuilder escaped = new StringBuilder( text.length() );
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt( i );
			switch ( c ) {
			case '\\': escaped.append( "\\\\" ); break; //$NON-NLS-1$
			case '\'': escaped.append( "\\'" ); break; //$NON-NLS-1$
			case '"': escaped.append( "\\\"" ); break; //$NON-NLS-1$
			case '\n': escaped.append( "\\n" ); break; //$NON-NLS-1$
			case '\r': escaped.append( "\\r" ); break; //$NON-NLS-1$
			case '\t': escaped.append( "\\t" ); break; //$NON-NLS-1$
			default:
				if ( c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>' ) {
					escaped.append( String.format( "\\u%04X", Integer.valueOf( c ) ) ); //$NON-NLS-1$
				} else {
					escaped.append( c );
				}
			}
		}
		return escaped.toString();
	}

	/**
	 * Clears the dirty flag and notifies the workbench; it does not tell the page, which is only
	 * told through dirtyEditorFlag when becoming dirty.
	 */
	public void cleanEditor() {
		fIsDirty = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	public boolean isDirty() {
		return fIsDirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Builds the root composite, browser and action handlers, then loads the diagram URL either at
	 * once or, while the index is updating, after indexing finishes.
	 */
	public void createPartControl(Composite parent) {
		
		fRootComposite = new Composite(parent, SWT.NONE);

		fitContentJob.setSystem( true );
		// add a listener to re-fit the content every time the containing forms are resized
		// this will help to make sure the we always see as much of the content as possible
		fRootComposite.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent arg0) {
				fitContentJob.cancel();
				// Cancel plus a 200 ms schedule restarts the delay on every event, so dragging a
				// sash refits the graph once rather than on each pixel.
				fitContentJob.schedule( 200 );
			}
			public void controlResized(ControlEvent arg0) {
				fitContentJob.cancel();
				fitContentJob.schedule( 200 );
			}});

		GridLayout compLayout = new GridLayout();
		compLayout.marginWidth = 0;
		compLayout.marginHeight = 0;
		fRootComposite.setLayout(compLayout);
		// The browser is created before the actions because those actions and the key listener
		// drive the browser through this editor.
		createBrowser( parent );

		IActionBars actionBars = getEditorSite().getActionBars();

		// print
		fPrintAction = new PrintAction( this );
		actionBars.setGlobalActionHandler( ActionFactory.PRINT.getId(),
		                                   fPrintAction );
		// delete
		fDeleteAction = new DeleteAction( this );
		// Starts disabled and is registered as a selection listener so that the page's selection
		// reports can drive its enabled state.
		fDeleteAction.setEnabled( false );
		addSelectionChangedListener( fDeleteAction );
		actionBars.setGlobalActionHandler( ActionFactory.DELETE.getId(),
		                                   fDeleteAction );
		
		// save
		fSaveAction = new SaveAction(this);
		actionBars.setGlobalActionHandler( ActionFactory.SAVE.getId(), fSaveAction ) ;
		
		// disable select all, cut, copy, paste
		actionBars.setGlobalActionHandler( ActionFactory.SELECT_ALL.getId(), new Action() {
				public boolean isEnabled() {
					return false;
				}
		});
		actionBars.setGlobalActionHandler( ActionFactory.CUT.getId(), new Action() {
			public boolean isEnabled() {
				return false;
			}
		});
		actionBars.setGlobalActionHandler( ActionFactory.COPY.getId(), new Action() {
			public boolean isEnabled() {
				return false;
			}
		});
		actionBars.setGlobalActionHandler( ActionFactory.PASTE.getId(), new Action() {
			public boolean isEnabled() {
				return false;
			}
		});

		// find
		fFindAction = new FindAction( this, getEditorSite().getShell() );
		actionBars.setGlobalActionHandler( ActionFactory.FIND.getId(), fFindAction );

		// The cast assumes the input is a FileEditorInput; with any other input type this line
		// throws ClassCastException.
		FileEditorInput input = ((FileEditorInput)getEditorInput());
		String appName = input.getFile().getProject().getName();
		fSolution = input.getFile().getProject();
		fSolutionName = appName;
		setPartName(NLS.bind(SolutionEditorMessages.APPLICATION_DIAGRAM_PART_NAME, appName));
		
		String url = SolutionServerManager.getHTMLURL();
		String locale = EclipseEnvironmentInfo.getDefault().getNL();
		Boolean hcEnabled = getSite().getShell().getDisplay().getHighContrast();
		// Converted to RRGGBB text because the page receives the colours as URL parameters; they
		// also overwrite the shared statics that dirtyEditor reads.
		String fgHexColor = rgbToHexColorString(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
		String bgHexColor = rgbToHexColorString(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
		FOREGROUND_COLOR = fgHexColor;
		BACKGROUND_COLOR = bgHexColor;
		
		if( hcEnabled )
		{
			fIsHighContrast = hcEnabled;
		}

		// The page reads model data through the servlet, so while indexing is in progress the URL
		// is loaded from an index-finished callback instead.
		if( !IndexManager.getIndexManager().isIndexUpdateInProgress() ) {
			
			StringBuilder builder = new StringBuilder();
			builder.append(url);
			builder.append( "?appName=" ).append(URLEncoder.encode(fSolutionName, StandardCharsets.UTF_8)); //$NON-NLS-1$
			builder.append("&url=").append(SolutionServerManager.getServletURL()); //$NON-NLS-1$
			builder.append("&nl=").append(locale); //$NON-NLS-1$
			builder.append( "&hc=" ).append(hcEnabled.toString()); //$NON-NLS-1$
			builder.append("&fgColor=").append(fgHexColor); //$NON-NLS-1$
			builder.append("&bgColor=").append(bgHexColor); //$NON-NLS-1$
			browserSetUrl(builder.toString());
		} else {
			IndexSystemWaiterCallback cb = new IndexSystemWaiterCallback() {

				// Reads the locale, contrast setting and colours again when indexing ends rather
				// than reusing the values read above, so a theme change during the wait is picked
				// up.
				public void indexFinished() {
					String url = SolutionServerManager.getHTMLURL();
					String locale = EclipseEnvironmentInfo.getDefault().getNL();
					Boolean hcEnabled = Display.getDefault().getHighContrast();
					String fgColor = rgbToHexColorString(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
					String bgColor = rgbToHexColorString(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
					StringBuilder builder = new StringBuilder();
					builder.append(url);
					builder.append( "?appName=" ).append(URLEncoder.encode(fSolutionName, StandardCharsets.UTF_8)); //$NON-NLS-1$
					builder.append("&url=").append(SolutionServerManager.getServletURL()); //$NON-NLS-1$
					builder.append("&nl=").append(locale); //$NON-NLS-1$
					builder.append( "&hc=" ).append(hcEnabled.toString()); //$NON-NLS-1$
					builder.append("&fgColor=").append(fgColor); //$NON-NLS-1$
					builder.append("&bgColor=").append(bgColor); //$NON-NLS-1$
					browserSetUrl(builder.toString());
				}
			};
			if( getSite() != null )
			{
				IndexSystemWaiter.waitForIndex( cb, getSite().getShell() );
			}
			else
			{
				IndexSystemWaiter.waitForIndex( cb, null );
			}
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getBrowser(), "com.ibm.wbit.ui.solution.server.sole0005"); //$NON-NLS-1$
		
		// A freshly loaded page already reflects the current model, so any refresh queued by
		// earlier resource events is dropped.
		fNeedRefresh = false;
		fRefreshAll = false;
		fProjectsToUpdate.clear();
	}
	
	/**
	 * Each channel is formatted as two uppercase hex digits, padded with a leading zero; RGB(10,
	 * 255, 0) gives 0A, FF and 00, so the result is 0AFF00.
	 */
	public static String rgbToHexColorString(RGB rgbObjectToConvert)
	{
		// get red
		String redHex = Integer.toHexString(rgbObjectToConvert.red).toUpperCase();
		if(redHex.length() < 2)
		{
			redHex = "0" + redHex; //$NON-NLS-1$
		}
		// get green
		String greenHex = Integer.toHexString(rgbObjectToConvert.green).toUpperCase();
		if(greenHex.length() < 2)
		{
			greenHex = "0" + greenHex; //$NON-NLS-1$
		}
		// get blue
		String blueHex = Integer.toHexString(rgbObjectToConvert.blue).toUpperCase();
		if(blueHex.length() < 2)
		{
			blueHex = "0" + blueHex; //$NON-NLS-1$
		}
		return redHex + greenHex + blueHex;
	}

	/**
	 * Creates the browser through SolutionBrowserFactory, wires the status-text protocol, keyboard
	 * shortcuts and theme-change listener; failures in the factory steps are logged as SEVERE.
	 */
	protected void createBrowser( Composite parent )
	{
		StatusTextListener listener = new StatusTextListener() {
			// Status text is the page's return channel; a message is one known prefix, an optional
			// #, and a semicolon-separated list, e.g. SelectionChanged#u1;u2 yields the list [u1,
			// u2].
			public void changed(StatusTextEvent event) {
				String statusText = event.text;
				if (statusText != null && !"".equals(statusText)) { //$NON-NLS-1$
					if (statusText.startsWith(SELECTION_CHANGED_STATUS_PREFIX)) {
						String[] statusParts = statusText.split("#"); //$NON-NLS-1$
						List<String> list = new ArrayList<String>();
						// A bare SelectionChanged with no # part means the page cleared its
						// selection, so an empty list is delivered; a message with more than one #
						// matches neither branch and is ignored.
						if (statusParts.length == 1) {
							notifySelectionChanged(list);
						} else if (statusParts.length == 2) {
							String[] splitStr = statusParts[1].split(";"); //$NON-NLS-1$
							for (String string : splitStr) {
								list.add(string);
							}
							notifySelectionChanged(list);
							return;
						}
					}
					else if (statusText.startsWith(GET_SELECTION_REQUEST_STATUS_PREFIX)) {
						String[] statusParts = statusText.split("#"); //$NON-NLS-1$
						List<String> list = new ArrayList<String>();
						if (statusParts.length == 2) {
							String[] splitStr = statusParts[1].split(";"); //$NON-NLS-1$
							for (String string : splitStr) {
								list.add(string);
							}
						}
						// Always answered, even with an empty list when the message had no items
						// or more than one #, so the waiting caller's flag is cleared and its wait
						// ends.
						returnGetSelectionRequest(list);
					}
					else if (statusText.startsWith(GET_VISIBLE_PROJECT_REQUEST_PREFIX)) {
						String[] statusParts = statusText.split("#"); //$NON-NLS-1$
						List<String> list = new ArrayList<String>();
						if (statusParts.length == 2) {
							String[] splitStr = statusParts[1].split(";"); //$NON-NLS-1$
							for (String string : splitStr) {
								list.add(string);
							}
						}
						returnGetVisibleProjectRequest(list);
					}
					else if (statusText.startsWith(UPDATE_FIND_DIALOG_MESSAGE_STATUS_PREFIX)) {
						String[] statusParts = statusText.split("#"); //$NON-NLS-1$
						if (statusParts.length == 2)
						{
							// The find dialog may never have been opened or may already be closed,
							// so the message is shown only while its shell is alive.
							if (fFindAction != null 
									&& fFindAction.getDialog() != null 
									&& fFindAction.getDialog().getShell() != null 
									&& !fFindAction.getDialog().getShell().isDisposed())
							{
								fFindAction.getDialog().setMessage(statusParts[1]);
							}
						}
					}
				}
			}
		};

		fBrowser = SolutionBrowserFactory.createBrowser(fRootComposite, SWT.NONE);
		if (!SolutionBrowserFactory.setEditorForSolutionEditor(fBrowser, this)) {
			Activator.getLogger().log(Level.SEVERE, "Error setting editor in solution editor"); //$NON-NLS-1$
		}
		if (!SolutionBrowserFactory.addStatusTextLineListenerToBrowser(fBrowser, listener)) {
			Activator.getLogger().log(Level.SEVERE, "Error adding status text line listener in solution editor"); //$NON-NLS-1$
		}
		if (fBrowser == null) {
			Activator.getLogger().log(Level.SEVERE, "Error creating browser in solution editor"); //$NON-NLS-1$
			return;
		}
		// On every platform except win32 and wpf, Delete, Ctrl+F and Ctrl+S are handled by this
		// listener; Ctrl+S saves only when the editor is dirty.
		if (!"win32".equals(SWT.getPlatform()) && !"wpf".equals(SWT.getPlatform())) {
			fBrowser.addKeyListener(new KeyListener() { 
				public void keyReleased(KeyEvent event) {
				}
		
				public void keyPressed(KeyEvent event) {
					if (event.keyCode == SWT.DEL) {
						doDelete();
					} else if (event.keyCode == 'f' && event.stateMask == SWT.CTRL ) {
						fFindAction.run();
					} else if (event.keyCode == 's' && event.stateMask == SWT.CTRL && fIsDirty) {
						doSave(new NullProgressMonitor());
					}
				}
			});
		}
				
		fBrowser.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );
		
		// The display used for registering the theme listener is taken from the site's shell,
		// which init has set before this runs.
		final Display display = getSite().getShell().getDisplay();
		fColorListener = new Listener() {
			// this page's colours; the shared statics may already hold another editor's update
			private String fgColor = rgbToHexColorString(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
			private String bgColor = rgbToHexColorString(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
			public void handleEvent(Event event) {
				String newFgColor = rgbToHexColorString(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
				String newBgColor = rgbToHexColorString(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
				// Pushes an update only when the contrast mode differs from fIsHighContrast or a
				// non-empty new colour differs from the one this page last received.
				if (display.getHighContrast() != fIsHighContrast ||
					newFgColor != null && !"".equals(newFgColor) && !fgColor.equals(newFgColor) ||  //$NON-NLS-1$
					newBgColor != null && !"".equals(newBgColor) && !bgColor.equals(newBgColor)) { //$NON-NLS-1$
					fIsHighContrast = display.getHighContrast();
					FOREGROUND_COLOR = fgColor = newFgColor;
					BACKGROUND_COLOR = bgColor = newBgColor;
					browserExecute("changeHighContrast('" + newFgColor + "','" + newBgColor + "','" + fIsHighContrast+"');"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
			}
		};
		// listen for theme changes
		display.addListener(SWT.Settings, fColorListener);
	}

	/**
	 * Deferred refresh: resource and reference events only set fNeedRefresh, and the redraw
	 * happens here once indexing has caught up.
	 */
	public void setFocus() {
		if (fNeedRefresh) {
			IndexSystemWaiter.waitForIndex(new IndexSystemWaiterCallback() {
				public void indexFinished() {
					String projectArgs = ""; //$NON-NLS-1$
					// A full refresh sends an empty argument; otherwise names are
					// colon-terminated, so projects A and B give A:B:.
					if (!fRefreshAll) {
						for (IProject proj : fProjectsToUpdate) {
							if (proj != null) {
								projectArgs = projectArgs + proj.getName() + ":"; //$NON-NLS-1$
							}
						}
					}
					final String updateArgs = projectArgs;

					Display currentDisplay = Display.getCurrent();
					if (currentDisplay == null) {
						currentDisplay = Display.getDefault();
					}
					
					// The script runs on the UI thread; because the index callback may run later,
					// fNeedRefresh is checked again so that a refresh already done is not sent
					// twice.
					currentDisplay.asyncExec(new Runnable() {
						public void run() {
							if (fNeedRefresh) {
								boolean evaluated = false;
								try {
									if (!fBrowser.isDisposed()) {
										StringBuilder builder = new StringBuilder();
											builder.append("updateGraph('"); //$NON-NLS-1$
											builder.append(escapeJavaScriptString(updateArgs)).append( "' );"); //$NON-NLS-1$
										evaluated = browserExecute ( builder.toString() );
									}
								} finally {
									// State is cleared only when the script was evaluated, so a
									// failed call leaves the refresh pending for the next
									// setFocus.
									if (evaluated) {
										fNeedRefresh = false;
										fRefreshAll = false;
										fProjectsToUpdate.clear();
									}
								}
							}
						}
					});
				}
				
			}, getSite().getShell());
		}
	}
	
	public void doPrint() {
		browserExecute ( "printGraph();" ); //$NON-NLS-1$
	}
	
	public void doDelete() {
		// Passes the string delete to the page's own key handler, the same value as KEY_DELETE.
		browserExecute ( "handleKeyPressed( 'delete' );" ); //$NON-NLS-1$
	}
	
	/**
	 * Blocks the caller while keeping the UI alive: it dispatches events, sleeping when none are
	 * queued, and rechecks the condition after each round under a busy cursor.
	 */
	public static void releaseUIAndWait(final IReleaseUIThreadCondition condition) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		final Display currentDisplay = display;
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				for (;;) {
					try {
						if (!currentDisplay.readAndDispatch())
							currentDisplay.sleep();
					} catch (Throwable e) {}
					// The condition is checked only after at least one dispatch or sleep, and
					// sleep returns only when something wakes the display, so a condition that is
					// already false still costs one round.
					if (!condition.shouldWait()) {
						break;
					}
				}
			}
		});
		// Flushes pending paints once the wait ends, so the screen reflects any state changed by
		// the callbacks.
		currentDisplay.update();
	}
	
	/**
	 * Walks a resource delta and sorts each change into a full refresh, a per-project update,
	 * closing the editor, or recursion into the children; branches that decide return without
	 * visiting children.
	 */
	protected void recursiveProcessDelta(IResourceDelta delta, Set<IProject> fullRefreshProjects, Set<IProject> projectsToUpdate) {
		if (delta == null) {
			return;
		}
		// Only a description change of the solution project itself forces a full refresh; its
		// other changes fall through to the children walk.
		if (delta.getResource() instanceof IProject && WBINatureUtils.isWBISolutionProject((IProject)delta.getResource()) && fSolution.equals(delta.getResource())) {
			IProject proj = (IProject) delta.getResource();
			if (delta.getKind() == IResourceDelta.CHANGED) {
				if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0) {
					fullRefreshProjects.add(proj);
					return;
				}
			}
		} else if (delta.getResource() instanceof IProject && fSolution.equals(delta.getResource())) {
			if (delta.getKind() == IResourceDelta.REMOVED) {
				// Closing from asyncExec defers it to the UI thread, because resource events may
				// arrive on other threads.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						getSite().getPage().closeEditor(SolutionEditor.this, false);
					}
				});
				return;
			}
		} else if (delta.getResource() instanceof IProject && WBINatureUtils.isProjectReferencedBySolution((IProject)delta.getResource(), fSolution)) {
			IProject proj = (IProject) delta.getResource();
			// Adding, removing, opening or closing a referenced project, or changing its
			// description, changes which modules the graph shows, so only a full refresh is
			// adequate.
			if (delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED) {
				// a referenced project was added or removed, do a full refresh
				fullRefreshProjects.add(proj);
				return;
			} else if (delta.getKind() == IResourceDelta.CHANGED) {
				if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
					// if this is an open/close change to a project that is referenced by this solution, do a full refresh
					fullRefreshProjects.add(proj);
					return;
				} else if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0) {
					fullRefreshProjects.add(proj);
					return;
				}
				
				// we have a changed project, but we don't care abut this change
			}
		} else if (delta.getResource() instanceof IFile 
				   && ((IFile)delta.getResource()).getFileExtension() != null 
				   && INTERESTED_FILE_EXTENSIONS.contains(((IFile)delta.getResource()).getFileExtension()) 
				   ) {
			// Files with an interested extension count only when they belong to a project the
			// solution references; otherwise the walk continues into the file's children, of which
			// a file has none.
			if (WBINatureUtils.isProjectReferencedBySolution(((IFile)delta.getResource()).getProject(), fSolution)) {
				projectsToUpdate.add(((IFile)delta.getResource()).getProject());
				return;
			}
		} else if (delta.getResource() instanceof IFile && "solution.graphml".equals(((IFile)delta.getResource()).getName()) && fSolution != null && fSolution.equals(delta.getResource().getProject())) { //$NON-NLS-1$
			if (delta.getKind() == IResourceDelta.REMOVED) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						getSite().getPage().closeEditor(SolutionEditor.this, false);
					}
				});
				return;
			}
		}
		
		final IResourceDelta[] children = delta.getAffectedChildren();
		for (int i = 0; i < children.length; i++) {
			recursiveProcessDelta(children[i], fullRefreshProjects, projectsToUpdate);
		}
	}
	
	protected String fSolutionName;
	protected IProject fSolution;
	protected boolean fNeedRefresh = false;
	protected boolean fRefreshAll = false;
	protected boolean fInit = true;
	protected boolean fLoaded = false;
	protected boolean fIsDirty = false;
	protected Set<IProject> fProjectsToUpdate = ConcurrentHashMap.newKeySet(); // filled by resource events on any thread
	protected Runnable fSaveRunnable = null; // used for synchronized save
	
	/**
	 * Full-refresh projects override partial ones; in that case the partial set is dropped, since
	 * updateGraph with an empty argument redraws everything.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		Set<IProject> projectsToUpdate = new HashSet<IProject>();
		Set<IProject> fullRefreshProjects = new HashSet<IProject>();
		recursiveProcessDelta(event.getDelta(), fullRefreshProjects, projectsToUpdate);
		if (fullRefreshProjects.size() > 0) {
			fNeedRefresh = true;
			fRefreshAll = true;
			return;
		}
		// we have some projects that we suspect may have changed visually. add them to the update list
		// then mark the graph as needing refresh. The actual refresh will happen in setFocus, and this
		// gives the just added project files a chance to index
		if (projectsToUpdate.size() > 0) {
			// Added to the thread-safe set because this listener may run outside the UI thread
			// while setFocus reads and clears the set.
			fProjectsToUpdate.addAll(projectsToUpdate);
			fNeedRefresh = true;
			return;
		}
	}

	/**
	 * Queues a partial redraw when wiring-artifact references are added or removed between module
	 * projects, keyed on the target project's name.
	 */
	public void elementReferencesChanged(ElementReferenceDelta[] deltas) {
		Set<IProject> projectsToUpdate = new HashSet<IProject>();
		for (ElementReferenceDelta elementReferenceDelta : deltas) {
			if (elementReferenceDelta.sourceFile != null && WBINatureUtils.isGeneralModuleProject(elementReferenceDelta.sourceFile.getProject())) {
				// new references between wiring artifacts
				for (ElementReference ref : elementReferenceDelta.newElementReferences) {
					if (WIDIndexConstants.INDEX_QNAME_WIRING_ARTIFACT.equals(ref.sourceElement.type)
						&& WIDIndexConstants.INDEX_QNAME_WIRING_ARTIFACT.equals(ref.targetElement.type)) {
							// The target project is looked up by the local name of the reference's
							// target element; an empty or null name is skipped.
							String targetProjectName = ref.targetElement.name.getLocalName();
							if (targetProjectName != null && !targetProjectName.equals("")) { //$NON-NLS-1$
								IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(targetProjectName);
								if (project != null && project.isAccessible()) {
									try {
										// Only projects listed as referenced by the solution are
										// queued; a CoreException from reading the references
										// silently skips that reference.
										for (int i = 0; i < fSolution.getReferencedProjects().length; i++) {
											if (fSolution.getReferencedProjects()[i].equals(project)) {
												projectsToUpdate.add(project);
											}
										}
									} catch (CoreException e) {}
								}
							}
					}
				}
				
				// Removed references are handled exactly like new ones, because both change the
				// wiring the graph draws.
				for (ElementReference ref : elementReferenceDelta.removedElementReferences) {
					if (WIDIndexConstants.INDEX_QNAME_WIRING_ARTIFACT.equals(ref.sourceElement.type)
							&& WIDIndexConstants.INDEX_QNAME_WIRING_ARTIFACT.equals(ref.targetElement.type)) {
						String targetProjectName = ref.targetElement.name.getLocalName();
						if (targetProjectName != null && !targetProjectName.equals("")) { //$NON-NLS-1$
							IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(targetProjectName);
							if (project != null && project.isAccessible()) {
								try {
									for (int i = 0; i < fSolution.getReferencedProjects().length; i++) {
										if (fSolution.getReferencedProjects()[i].equals(project)) {
											projectsToUpdate.add(project);
										}
									}
								} catch (CoreException e) {}
							}
						}
					}
				}
			}
		}
		
		if (projectsToUpdate.size() > 0) {
			fProjectsToUpdate.addAll(projectsToUpdate);
			fNeedRefresh = true;
			return;
		}
	}

	/**
	 * Delivers the runnable that ends doSave's wait; while doSave is waiting, a non-null value
	 * here ends the wait, and it is run and cleared there.
	 */
	public void setSaveRunnable(Runnable runnable) {
		fSaveRunnable = runnable;
	}

	/**
	 * One list holds permanent selection listeners, the other two hold one-shot callbacks that are
	 * answered and cleared when the page replies.
	 */
	private List<ISolutionEditorSelectionChangedListener> selectionChangedListeners = new ArrayList<ISolutionEditorSelectionChangedListener>();
	private List<ISolutionEditorGetSelectionCallback> selectionCallbacks = new ArrayList<ISolutionEditorGetSelectionCallback>();
	private List<ISolutionEditorGetVisibleProjectCallback> visibleProjectCallbacks = new ArrayList<ISolutionEditorGetVisibleProjectCallback>();
	
	public void addSelectionChangedListener(ISolutionEditorSelectionChangedListener listener) {
		if (selectionChangedListeners == null) {
			selectionChangedListeners = new ArrayList<ISolutionEditorSelectionChangedListener>();
		}
		// Duplicates are ignored, so each listener is notified at most once per change.
		if (!selectionChangedListeners.contains(listener)) {
			selectionChangedListeners.add(listener);
		}
	}

	/**
	 * Converts page URLs to model objects, dropping those that SolutionURLConverter maps to null,
	 * and notifies listeners only when the result differs from fSelectedItems as a set.
	 */
	public void notifySelectionChanged(List<String> selection) {
		List<Object> list = new ArrayList<Object>();
		for (String string : selection) {
			Object obj = SolutionURLConverter.getModelObject(string);
			if (obj != null) {
				list.add(obj);
			}
		}
		
		// Mutual containsAll treats selections with the same members as equal regardless of order
		// or repeats, so [A, B] after [B, A] notifies nobody.
		if (fSelectedItems.containsAll(list) && list.containsAll(fSelectedItems)) {
			return;
		}

		StructuredSelection structuredSelection = new StructuredSelection(list);
		fSelectedItems.clear();
		fSelectedItems.addAll(list);
		
		for (ISolutionEditorSelectionChangedListener listener : selectionChangedListeners) {
			listener.selectionChanged(structuredSelection);
		}
	}

	/**
	 * Answers every pending getSelectionFromEditor caller with the same selection, then clears the
	 * list because these callbacks expect one reply.
	 */
	public void returnGetSelectionRequest(List<String> selection) {
		List<Object> list = new ArrayList<Object>();
		for (String string : selection) {
			Object obj = SolutionURLConverter.getModelObject(string);
			if (obj != null) {
				list.add(obj);
			}
		}
		StructuredSelection structuredSelection = new StructuredSelection(list);
		
		for (ISolutionEditorGetSelectionCallback listener : selectionCallbacks) {
			listener.selectionReady(structuredSelection);
		}
		selectionCallbacks.clear();
	}
	
	/**
	 * The visible-project names are passed through as the page sent them, with no conversion to
	 * model objects.
	 */
	public void returnGetVisibleProjectRequest(List<String> projectNames) {
		for (ISolutionEditorGetVisibleProjectCallback listener : visibleProjectCallbacks) {
			listener.projectNamesReady(projectNames.toArray(new String[0]));
		}
		visibleProjectCallbacks.clear();
	}
	
	/**
	 * Returns the script result; when it is false no reply will come, and callers use that to stop
	 * waiting.
	 */
	public boolean sendGetSelectionRequest(ISolutionEditorGetSelectionCallback callback) {
		if (selectionCallbacks == null) {
			selectionCallbacks = new ArrayList<ISolutionEditorGetSelectionCallback>();
		}
		if (!selectionCallbacks.contains(callback)) {
			selectionCallbacks.add(callback);
		}
		return browserExecute("getSelectionFromEditor();"); //$NON-NLS-1$
	}
	
	public boolean sendGetVisibleProjectRequest(ISolutionEditorGetVisibleProjectCallback callback) {
		if (visibleProjectCallbacks == null) {
			visibleProjectCallbacks = new ArrayList<ISolutionEditorGetVisibleProjectCallback>();
		}
		if (!visibleProjectCallbacks.contains(callback)) {
			visibleProjectCallbacks.add(callback);
		}
		return browserExecute("getVisibleProjectsFromEditor();"); //$NON-NLS-1$
	}
	
	/**
	 * Pushes a workbench selection into the page, but only when it differs from the current one
	 * and names a module whose project is visible in the diagram.
	 */
	public void setSelection(IStructuredSelection selection) {
		List list = selection.toList();
		if (fSelectedItems.containsAll(list) && list.containsAll(fSelectedItems)) {
			return;
		}
		
		boolean found = false;
		// getVisibleProjectsInEditor blocks on a round trip to the page, so every new selection
		// costs a UI wait before anything is sent.
		for (String projName : getVisibleProjectsInEditor()) {
			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Object obj = iter.next();
				// Only ModuleReference elements take part in the visibility test; a selection
				// without one is never forwarded to the page.
				if (obj instanceof ModuleReference) {
					if (projName.equals(((ModuleReference)obj).getReferencedProject().getName())) {
						found = true;
						break;
					}
				}
			}
			if (found) {
				break;
			}
		}
		
		if (!found) {
			return;
		}
		
		// URLs are joined with a trailing $, so two objects give u1$u2$; objects whose URL is null
		// or empty are skipped.
		String selectionStr = ""; //$NON-NLS-1$
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			String url = SolutionURLConverter.getURL(fSolutionName, obj);
			if (!"".equals(url) && url != null) { //$NON-NLS-1$
				selectionStr = selectionStr + url + "$"; //$NON-NLS-1$
			}
		}

		StringBuilder builder = new StringBuilder();
			builder.append( "setSelectionFromEditor('" ); //$NON-NLS-1$
			builder.append( escapeJavaScriptString( selectionStr ) ).append( "');" ); //$NON-NLS-1$
		browserExecute(builder.toString());
	}

	/**
	 * Synchronous wrapper around sendGetVisibleProjectRequest: it sets the flag, sends the request
	 * and spins the UI until the callback fills the list and clears the flag.
	 */
	public String[] getVisibleProjectsInEditor() {
		final ArrayList projectNames = new ArrayList();
		try {
			isWaitingForServletOnGetVisibleProjectNames = true;
			if (!sendGetVisibleProjectRequest(new ISolutionEditorGetVisibleProjectCallback() {

				public void projectNamesReady(String[] nameArray) {
					for (String string : nameArray) {
						projectNames.add(string);
					}
					isWaitingForServletOnGetVisibleProjectNames = false;
				}
			})) {
				// If the script was not evaluated the flag is cleared at once, so the wait below
				// ends after one round and an empty array is returned.
				isWaitingForServletOnGetVisibleProjectNames = false;
			}
		} finally {
			releaseUIAndWait( new IReleaseUIThreadCondition() {
				public boolean shouldWait() {
					return isWaitingForServletOnGetVisibleProjectNames;
				}
			});
			// Reset again after the wait so a later call never starts with a stale true value.
			isWaitingForServletOnGetVisibleProjectNames = false;
		}
		
		return (String[]) projectNames.toArray(new String[0]);
	}

	/**
	 * Same request-and-wait pattern as getVisibleProjectsInEditor, but the reply arrives as model
	 * objects through returnGetSelectionRequest.
	 */
	public IStructuredSelection getSelectionFromEditor() {
		final ArrayList selection = new ArrayList();
		try {
			isWaitingForServletOnSelection = true;
			if (!sendGetSelectionRequest(new ISolutionEditorGetSelectionCallback() {

				public void selectionReady(IStructuredSelection selectionFromCallback) {
					for (Iterator iter = selectionFromCallback.iterator(); iter.hasNext();) {
						selection.add(iter.next());
					}
					isWaitingForServletOnSelection = false;
				}
			})) {
				isWaitingForServletOnSelection = false;
			}
		} finally {
			releaseUIAndWait( new IReleaseUIThreadCondition() {
				public boolean shouldWait() {
					return isWaitingForServletOnSelection;
				}
			});
			isWaitingForServletOnSelection = false;
		}
		
		return new StructuredSelection(selection);
	}

	public void invokeFindAction() {
		fFindAction.run();
	}
	
	/**
	 * Saves only when dirty, matching the Ctrl+S handling in the key listener.
	 */
	public void invokeSaveAction() {
		if (fIsDirty) {
			doSave(new NullProgressMonitor());
		}
	}

	public Control getBrowser() {
		return fBrowser;
	}

	/**
	 * Every Java-to-page call goes through here; its boolean result is what callers treat as
	 * whether the script was evaluated.
	 */
	public boolean browserExecute(String script) {
		return SolutionBrowserFactory.solutionBrowserExecute(fBrowser, script);
	}
	
	public boolean browserSetUrl(String url) {
		return SolutionBrowserFactory.solutionBrowserSetUrl(fBrowser, url);
	}
}
