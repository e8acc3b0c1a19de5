/*
 * Builds and runs a stepped repair wizard in SWT. The window has a black header with the device
 * label, help and settings, a white middle area with a stepper column on the left and a
 * StackLayout of wizard pages, and a black footer with external links and, in the pro version, a
 * login link. createComposite runs once after injection. It creates the colours, fonts and bundle
 * images, builds the regions in a fixed order and registers an event-service listener that tracks
 * login state and keeps the footer link up to date. Navigation state lives in aStep and
 * aDeviceCategory: nextStep and previousStep change the step, resize the stepper column and hand
 * page switching to the current category object. That object is built from DeviceType and calls
 * the public create* methods to build its pages. The colours, fonts and images made in
 * createResources are disposed in preDestroy.
 */
package com.velnenor.swup.ma.client.repair.gui;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ProConnectionEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;
import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.components.Checkbox;
import com.velnenor.swup.ma.client.repair.components.Dots;
import com.velnenor.swup.ma.client.repair.components.ImageButton;
import com.velnenor.swup.ma.client.repair.components.NumberIcon;
import com.velnenor.swup.ma.client.repair.components.ProgressBar;
import com.velnenor.swup.ma.client.repair.components.Stepper;
import com.velnenor.swup.ma.client.repair.components.TruncateableLabel;
import com.velnenor.swup.ma.client.repair.dialogs.CustomDialog;
import com.velnenor.swup.ma.client.repair.dialogs.DialogBase;
import com.velnenor.swup.ma.client.repair.dialogs.ProLoginDialog;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.dialogs.SettingsDialog;
import com.velnenor.swup.ma.client.repair.events.CancelDownloadEvent;
import com.velnenor.swup.ma.client.repair.events.LoginEvent;
import com.velnenor.swup.ma.client.repair.events.LoginResultEvent;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.internal.RepairClientActivator;
import com.velnenor.swup.ma.client.repair.preferences.RepairClientPreferences;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;
import com.velnenor.swup.ub.gaus.api.GausService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

//CHECKSTYLE:OFF
public class ClientGUI
{
	/**
	 * Device category the wizard is set up for. NONE is the welcome state: there is no category
	 * object, the header shows the home text, and nextStep, fail and the login-link rules treat
	 * the window as being on its first page.
	 */
	public enum DeviceType {
		NONE,
		PHONE_TABLET,
		TOUCH,
		HELLO,
		TV,
		CAMERA };

	private static final boolean MOBILE_ENABLED = true; 				// Switch for mobile deprecate
	private static final boolean OTHER_ENABLED = false; 				// Switch for other devices
	private static final boolean TV_ENABLED = false; 					// Switch for TV deprecate
	private static final boolean CAMERA_ENABLED = false; 				// Switch for camera deprecate

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Parent shell for every dialog opened from this class: settings, pro login, help, tips and
	 * the about box.
	 */
	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	private Shell aMainShell;

	/**
	 * Display that all widget work is sent to through syncExec, asyncExec and timerExec when calls
	 * may come from an event-service thread.
	 */
	@Inject
	public Display aDisplay;

	// Button and link colors.
	// RGB values for color #5C89F2
	public static final RGB aButtonRGB = new RGB(92, 137, 242);
	// RGB values for color #0E3DA9
	public static final RGB aDarkerButtonRGB = new RGB(14, 61, 169);
	// RGB values for color #356FEF
	public static final RGB aButtonFocusedRGB = new RGB(53, 111, 239);
	// RGB values for color #D7D7D7
	public static final RGB aButtonDisabledRGB = new RGB(215, 215, 215);
	// RGB values for color #DCDCDC
	public static final RGB aLightGrayTextRGB = new RGB(220, 220, 220);
	// RGB values for color #6D6D6D
	public static final RGB aGrayTextRGB = new RGB(109, 109, 109);
	// RGB values for color #CC2252
	public static final RGB aImportantRGB = new RGB(204, 34, 82);
	// RGB values for color #f5f5ff
	public static final RGB aSteppersBackgroundRGB = new RGB(245, 245, 255);
	// RGB values for color #f06449
	public static final RGB aRedRingRGB = new RGB(240, 100, 73);

	/**
	 * An SWT Link makes only the text inside these tags clickable, so each footer link wraps its
	 * whole message in them to make the full caption the hit area.
	 */
	private static final String HTML_HYPERLINK_START = "<a>";
	private static final String HTML_HYPERLINK_END = "</a>";

	/**
	 * Built from the matching RGB constants in createResources and disposed in preDestroy. The
	 * fields are public and are never reassigned after creation, so any page or custom widget can
	 * keep a reference to them for the life of the window.
	 */
	public Color aButtonColor;
	public Color aDarkerButtonColor;
	public Color aButtonFocusedColor;
	public Color aButtonDisabledColor;
	public Color aLightGrayTextColor;
	public Color aGrayTextColor;
	public Color aImportantColor;
	public Color aSteppersBackgroundColor;
	public Color aRedRingColor;

	/**
	 * Assigned by createCredentials and createBackup. Each Next button starts disabled and then
	 * follows its checkbox: selecting the box enables it, clearing it disables it again.
	 */
	public Checkbox aCredentialsCheckbox;
	public Checkbox aBackupCheckbox;
	public Button aCredentialsNextButton;
	public Button aBackupNextButton;
	/**
	 * Animated dots on the connect page, created by createConnect. updateConnections and
	 * setIdentifying change their highlight colour.
	 */
	private Dots aConnectDots;
	public Button aRepairingBackButton;
	private Button aRepairNextButton;
	/**
	 * Icon and label widgets of the credentials, backup, connect, repair, finish and fail pages.
	 * fail(String, String) rewrites aFailHeadingLabel and aFailLabel after the page has been
	 * built.
	 */
	public Label aCredentialsIcon;
	public Label aBackupIcon;
	private Label aConnectHelpIcon;
	private Label aConnectIcon;
	private Label aRepairIcon;
	private Label aFinishIcon;
	private Label aFailIcon;
	private Label aFailLabel;
	private Label aFailHeadingLabel;

	/**
	 * Injected workbench that checkForUpdate and innerRestart ask to restart the application.
	 */
	@Inject
	public IWorkbench aWorkbench;

	/**
	 * Layout of aWizardComposite. Its topControl is the page currently shown, and the credentials
	 * Next retry compares it with aMidCompositeCredentials to tell whether the user has left that
	 * page.
	 */
	public StackLayout aStackLayout;
	/**
	 * Region and page containers. aTopComposite, aMidComposite and aBottomComposite stack
	 * vertically, and aStepperComposite plus aWizardComposite split the middle. The page fields
	 * are filled when createWizards or the public create* methods build them into the stack.
	 */
	private Composite aTopComposite;
	private Composite aMidComposite;
	private Composite aStepperComposite;
	public Composite aWizardComposite;
	private Composite aBottomComposite;
	public Composite aMidCompositeWelcome;
	public Composite aMidCompositeOther;
	public Composite aMidCompositeCredentials;
	public Composite aMidCompositeBackup;
	public Composite aMidCompositeConnect;
	public Composite aMidCompositeRepair;
	public Composite aMidCompositeRepairing;
	public Composite aMidCompositeFinish;
	public Composite aMidCompositeFail;
	public Composite aDownloadProgressComposite;
	public Composite aRepairProgressComposite;

	/**
	 * Images loaded in createResources from the bundle's images folder. Each image field assigned
	 * there is disposed in preDestroy.
	 */
	private Image aSonyImage;
	public Image aHelpImage;
	public Image aTipsImage;
	public Image aTipsBigImage;
	public Image aMainHelpImage;
	private Image aWelcomeImage;
	public Image aPhoneConnectImage;
	public Image aHelloConnectImage;
	public Image aTouchConnectImage;
	private Image aSettingsImage;
	public Image aFinishImage;
	public Image aFailImage;

	/**
	 * Normal and selected image pairs for the ImageButton category choices on the welcome page and
	 * the other-devices page.
	 */
	public Image aCategoryPhoneTabletImage;
	public Image aCategoryOtherImage;
	public Image aCategoryTouchImage;
	public Image aCategoryHelloImage;
	public Image aCategoryBackImage;
	public Image aCategoryTvImage;
	public Image aCategoryCameraImage;
	private Image aSelectedCategoryPhoneTabletImage;
	private Image aSelectedCategoryOtherImage;
	private Image aSelectedCategoryTouchImage;
	private Image aSelectedCategoryHelloImage;
	private Image aSelectedCategoryBackImage;
	private Image aSelectedCategoryTvImage;
	private Image aSelectedCategoryCameraImage;
	private Image aArrowOutImage;

	/**
	 * Arial fonts whose point sizes are scaled by RepairClientUtils.getFontZoom() in
	 * createResources.
	 */
	public Font aNormalFont;
	public Font aBoldFont;
	public Font aButtonFont;
	public Font aImportantFont;
	public Font aStepperNormalFont;
	public Font aStepperBoldFont;
	public Font aSettingsFont;
	public Font aHelpFont;

	/**
	 * Custom progress bars on the repairing page, plus the step indicator. nextStep(int) sets
	 * their sizes by hand from their parent composites.
	 */
	public ProgressBar aDownloadProgress;
	public ProgressBar aRepairProgress;
	public Stepper aStepperProgress;

	/**
	 * Header label that shows the current category's DEVICE_STRING, or the home text when there is
	 * no category.
	 */
	private Label aDeviceLabel;

	/**
	 * Value cells of the device information table. createRepair creates them empty and
	 * updateDeviceInfo fills them.
	 */
	private Label aModelValueLabel;
	private Label aCurrentVersionValueLabel;
	private Label aUpdateVersionValueLabel;
	private Composite aDeviceInfoTableComposite;

	/**
	 * Pro-version footer widgets. They are created only when RepairClientActivator.isProVersion()
	 * is true and stay null otherwise, which is why updateProLoginLink checks aProLink for null
	 * before using it.
	 */
	private Label aProLabel;
	private Composite aProLinkComposite;
	private Label aProLink;
	/**
	 * First instruction line on the connect page. updateConnections switches it between normal
	 * grey text and bold accent text.
	 */
	private StyledText aPhoneConnectLabel1;

	/**
	 * Truncating label above the repair progress bar. Its width hint, taken in createRepairing,
	 * sets the width of both progress-bar composites.
	 */
	private TruncateableLabel aRepairingLabel;
	private Label aRepairLabel;

	/**
	 * Bottom edge of the middle area as a percentage of the parent's height. The header covers
	 * 0–10%, the middle area runs from the header to 88%, and the footer fills 88–100%.
	 */
	private int aMidWindowPercentage = 88;
	/**
	 * Current wizard step. 0 is the first page, where the stepper column is collapsed to zero
	 * width. previousStep clamps it at 0, and nextStep(int) either increments it or jumps to the
	 * given value.
	 */
	private int aStep = 0;

	/**
	 * Left/right and top/bottom margins of the footer's two-column grid.
	 */
	private int aBottomMarginLR = 10;
	private int aBottomMarginTB = 0;
	public boolean aIsRepairing = false;

	/**
	 * Minimum and maximum widths handed to the repairing TruncateableLabel. The label's resulting
	 * width hint, not these values directly, sizes both progress-bar composites.
	 */
	private int aProgressBarWidthMax = 595;
	private int aProgressBarWidthMin = 350;
	/**
	 * Base height of each progress-bar composite before scaling by
	 * RepairClientUtils.COEFF_700_VS_600.
	 */
	private int aProgressBarHeight = 22;

	// TODO: re-use in other places that use "Home" string
	private final String HOME_STRING = Messages.DeviceType_Home;

	/**
	 * Layout constants shared by the page builders. aButtonMarginX and aButtonMarginY are the
	 * inner padding given to every custom Button and to the connect Dots.
	 */
	public static final int aHorizontalMargin = 20;
	public static final int aSmallMargin = 0;
	public static final int aBigMargin = 14;
	public static final int aButtonMarginX = 30;
	public static final int aButtonMarginY = 9;
	public static final int aCtrlRowButtonSpacing = 11;
	/**
	 * Blink rate handed to the Dots widget on the connect page.
	 */
	private static final int aBlinkRate = 800;
	private static final int aBlinkColorOn = SWT.COLOR_BLACK;
	private static final int aBlinkColorOff = SWT.COLOR_GRAY;
	/**
	 * True while the footer link shows a non-empty user name. Only updateProLoginLink(String) sets
	 * it; it decides the logged-in tooltip and whether the login dialog offers a log-off button.
	 */
	private boolean aLoggedIn;

	/**
	 * Single listener registered with the event service for all AbstractEvent subclasses. It
	 * filters by instanceof.
	 */
	private EventListener aLoginEventListener;
	/**
	 * Looked up lazily on the first checkForUpdate call and kept for later calls.
	 */
	private UpdateApplicationHandlerService aApplicationUpdaterHandlerService;

	/**
	 * Click handler of the pro login link. updateProLoginLink adds or removes it to enable or
	 * disable the link without recreating the widget.
	 */
	private MouseListener aProSelectionListener;

	/**
	 * Starts as NONE, which is also what createComposite passes to setDeviceType. That first call
	 * therefore reports no change.
	 */
	private DeviceType aCurrentDeviceType = DeviceType.NONE; // For first-time page


	/**
	 * Category object that owns the step-to-page logic. It is null on the welcome page, and while
	 * it is null nextStep(int), fail and fail(String, String) return without doing anything.
	 */
	private IDeviceCategory aDeviceCategory;

	/**
	 * Most recently constructed instance, set in createComposite. The static restart method
	 * reaches it through this field.
	 */
	private static ClientGUI aInstance;

	/**
	 * Written by the event listener and read on the UI thread, hence volatile. It starts true, so
	 * until the first LoginResultEvent the login link stays disabled, showProLogin does nothing
	 * and the credentials Next button keeps retrying.
	 */
	private volatile boolean aWaitingForLogin = true;

	/**
	 * Indicating the user's name.
	 */
	private String aUserName = "";

	/**
	 * Indicating the user's previous name.
	 */
	private String aLastUserName = "";

	public static final boolean DEVELOPMENT = true;
	/**
	 * Static and reread from preferences by updateDebug. When true, page builders tint their
	 * composites in distinct system colours so layout boxes can be seen. It only affects widgets
	 * created after the value changes.
	 */
	public static boolean DEBUG_COLORS = false;

	/**
	 * Builds the whole window once, after injection. The order matters: colours, fonts and images
	 * must exist before any widget uses them; the middle area attaches below the header; the
	 * wizard attaches to the right of the stepper column; and the footer attaches below the middle
	 * area.
	 */
	@PostConstruct
	public void createComposite(Composite pParent)
	{
		// Published before anything else, so a static restart call during construction already
		// reaches this instance.
		aInstance = this;

		// A FormLayout with 5 px margins. The three regions are placed by percentage and widget
		// attachments against it.
		FormLayout vLayout = new FormLayout();
		vLayout.marginHeight = 5;
		vLayout.marginWidth = 5;
		pParent.setLayout(vLayout);

		// Enable BIDI support
		BidiUtils.setBidiSupport(true);
		BidiUtils.setTextDirection("auto");	// auto: the text direction of widgets depends on
											// the widget string
		aLogger.info("BIDI: " + BidiUtils.getTextDirection());

		// createResources must come first because every create* method uses its colours, fonts and
		// images. updateDebug must run before any page reads DEBUG_COLORS.
		createResources();
		updateDebug();

		// createTop also creates aDeviceLabel, which setDeviceType writes to, so the header must
		// exist before the device type is set.
		createTop(pParent);
		createMid(pParent);
		// The stepper is created before the wizard so aWizardComposite can attach its left edge to
		// aStepperComposite.
		createSteppers(aMidComposite);

		createWizard(aMidComposite);
		// aCurrentDeviceType already starts as NONE, so this returns false. No category is created
		// and only the header label's parent is laid out again.
		setDeviceType(DeviceType.NONE); // For first-time page
		// With no category yet, this builds only the welcome page into the stack.
		createWizards(aWizardComposite);

		// Built after the middle area because the footer's top attaches to aMidComposite. It also
		// creates aProLink, so any updateProLoginLink call before this point did nothing.
		createBottom(pParent);

		// The welcome page is the first one shown. setTopControl does not lay the stack out; the
		// pack call below does.
		setTopControl(aMidCompositeWelcome);

		// Set bounds
		FormData vFd = (FormData) aStepperComposite.getLayoutData();
		// Collapses the stepper column to zero width on the welcome page. createSteppers set it to
		// 25%, and nextStep and previousStep switch between 0% and 25% depending on aStep.
		vFd.right = new FormAttachment(0,0);	// Percent
		pParent.pack();
		// centerShell centres the shell on the primary monitor from its current bounds.
		centerShell(pParent.getShell());

		// Registered last, after the footer link exists, so the first login callback can update
		// aProLink.
		addLoginEventListener();

		BidiUtils.applyTextDirection(aTopComposite, BidiUtils.BTD_DEFAULT);
		BidiUtils.applyTextDirection(aBottomComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Creates and registers the listener that tracks login state. LoginResultEvent records the
	 * user name, updates the footer link and posts ProConnectionEvent. LoginEvent marks a login as
	 * pending and returns to step 0. LogoutRequestEvent resets the link. Widget work is wrapped in
	 * aDisplay.syncExec so it runs on the display thread whichever thread delivers the event.
	 */
	private void addLoginEventListener() {
		aLoginEventListener = new EventListener() {
			@Override
			public void handleEvent(Event pEvent) {
				// A result of any kind ends the pending state, which re-enables the link and lets
				// a waiting credentials Next button advance on its next retry.
				if (pEvent instanceof LoginResultEvent) {
					LoginResultEvent vEvent = (LoginResultEvent) pEvent;
					// Locks on the anonymous listener object, so result and login-start handling
					// inside this listener do not interleave with each other.
					synchronized (this) {
						aWaitingForLogin = false;
						if (vEvent.loginSuccess()) {
							if (RepairClientActivator.isProVersion()) {
								// The previous name is kept so that a change from logged in to
								// logged out can be detected inside the syncExec block.
								aLastUserName = aUserName;
								aUserName = vEvent.getUserName();
								aDisplay.syncExec(() -> {
									updateProLoginLink(aUserName);
									// Empty after non-empty means a logout and posts false. Any
									// non-empty name posts true. Empty after empty posts nothing.
									if (aUserName.isEmpty() && !aLastUserName.isEmpty()) {
										// If a user was logged in and now logged out, fire event to disable functionality
										getEventService().postEvent(new ProConnectionEvent(false));
									} else if (!aUserName.isEmpty()) {
										getEventService().postEvent(new ProConnectionEvent(true));
									}
									// Shortens the shown name until the link is no wider than the
									// pro header label. Each pass takes the current link text,
									// drops its last four characters and appends "...". For
									// example, "abcdefgh" becomes "abcd...", then "abc...", losing
									// one real character per pass. The shortened text becomes the
									// link text.
									Point vProLabelSize = aProLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
									while (aProLink.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > vProLabelSize.x) {
										updateProLoginLink(getUserNameFromProLink().substring(0, getUserNameFromProLink().length() - 4) + "...");
									}
								});
							}
						} else {
							// A failed login shows the plain log-in text again and, in the pro
							// version, tells listeners the pro connection is off.
							aDisplay.syncExec(
									() -> updateProLoginLink(""));
							if (RepairClientActivator.isProVersion()) {
								getEventService().postEvent(new ProConnectionEvent(false));
							}
							// Only when the communication manager reports offline does a failure
							// lead to the offline dialog. Other failures just leave the link
							// reset.
							if (!getCommunicationManager().isOnline(false)) {
								handleOfflineMode(vEvent);
							}
						}
					}
				}
				// A new login attempt sets the pending flag first. updateProLoginLink then greys
				// the link and removes its click handler, and the wizard returns to step 0 of the
				// current category. nextStep(0) returns immediately when there is no category.
				if (pEvent instanceof LoginEvent) {
					synchronized (this) {
						aWaitingForLogin = true;
					}
					aDisplay.syncExec(() -> updateProLoginLink()); // Re-update the log in link
					aDisplay.syncExec(
							() -> nextStep(0)); // TODO Should be replaced with individual dynamic initiation function so as not to be device Type dependent
				}
				// A logout request clears the shown name but does not change aWaitingForLogin, so
				// the link becomes usable again on the welcome page.
				if (pEvent instanceof LogoutRequestEvent) {
					aDisplay.syncExec(
							() -> updateProLoginLink(""));
					if (RepairClientActivator.isProVersion()) {
						getEventService().postEvent(new ProConnectionEvent(false));
					}
				}
			}
		};
		// Registering for AbstractEvent.class delivers every event subclass to this one listener.
		getEventService().addEventListener(aLoginEventListener, AbstractEvent.class);
	}

	/**
	 * Tells the user the network is unreachable, then opens the settings dialog in offline mode.
	 * Cancelling ends the process through System.exit(0). Any other result re-posts a LoginEvent
	 * with the same name and password, which sets the pending flag again and restarts the login
	 * cycle.
	 */
	private void handleOfflineMode(LoginResultEvent vEvent) {

		RCMessageDialog.showMessage(aDisplay, Messages.Repair_Startup_NetworkConnectUnable);

		aDisplay.syncExec(
				() -> {
					SettingsDialog vDialog = new SettingsDialog(aDisplay.getActiveShell());
					vDialog.setOffline();
					// The result code is compared with Window.CANCEL, so the dialog's open()
					// return value decides between retrying and quitting.
					int vResult = vDialog.open();

					if (vResult == Window.CANCEL) {
						// Exit if cancel button was pushed
						RCMessageDialog.showMessage(aDisplay, Messages.Repair_Startup_NoOfflineSupport_Exit);
						System.exit(0);
					}
				}
		);
		// Retry the login
		getEventService().postEvent(new LoginEvent(vEvent.getUserName(), vEvent.getPassword()));
	}

	/**
	 * Creates the nine colours, eight fonts and twenty-three images this window uses. Every image
	 * path has the form "/images/<name>" + RepairClientUtils.getSmallIcon600() + ".png", so that
	 * one suffix selects the whole icon set. FileLocator.find looks the path up inside this
	 * bundle.
	 */
	private void createResources() {

		Bundle vBundle = FrameworkUtil.getBundle(ClientGUI.class);

		// Colours are bound to Display.getCurrent(), which is null off the UI thread, so this
		// method must run on the UI thread.
		aButtonColor = new Color(Display.getCurrent(), aButtonRGB);
		aDarkerButtonColor = new Color(Display.getCurrent(), aDarkerButtonRGB);
		aButtonFocusedColor = new Color(Display.getCurrent(), aButtonFocusedRGB);
		aButtonDisabledColor = new Color(Display.getCurrent(), aButtonDisabledRGB);
		aLightGrayTextColor = new Color(Display.getCurrent(), aLightGrayTextRGB);
		aGrayTextColor = new Color(Display.getCurrent(), aGrayTextRGB);
		aImportantColor = new Color(Display.getCurrent(), aImportantRGB);
		aSteppersBackgroundColor = new Color(Display.getCurrent(), aSteppersBackgroundRGB);
		aRedRingColor = new Color(Display.getCurrent(), aRedRingRGB);

		// Point sizes are the base size times getFontZoom(), cast to int. With a zoom of 1.25, the
		// 11-point fonts become (int) 13.75 = 13 and the 14-point button font becomes (int) 17.5 =
		// 17.
		aNormalFont = new Font(aDisplay, new FontData("Arial", (int)(11 *  RepairClientUtils.getFontZoom()), SWT.NORMAL));
		aBoldFont = new Font(aDisplay, new FontData("Arial", (int)(11 *  RepairClientUtils.getFontZoom()), SWT.BOLD));
		aButtonFont = new Font(aDisplay, new FontData("Arial", (int)(14 *  RepairClientUtils.getFontZoom()), SWT.NORMAL));
		aImportantFont = new Font(aDisplay, new FontData("Arial", (int)(16 *  RepairClientUtils.getFontZoom()), SWT.NORMAL));
		aStepperNormalFont = new Font(aDisplay, new FontData("Arial", (int)(10 *  RepairClientUtils.getFontZoom()), SWT.NORMAL));
		aStepperBoldFont = new Font(aDisplay, new FontData("Arial", (int)(10 *  RepairClientUtils.getFontZoom()), SWT.BOLD));
		aSettingsFont = new Font(aDisplay, new FontData("Arial", (int)(10 *  RepairClientUtils.getFontZoom()), SWT.BOLD));
		aHelpFont = new Font(aDisplay, new FontData("Arial", (int)(10 *  RepairClientUtils.getFontZoom()), SWT.NORMAL));

		// Header logo image.
		IPath vSonyImagePath = new Path("/images/sony_logo" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vSonyImageURL = FileLocator.find(vBundle, vSonyImagePath, null);
		ImageDescriptor vSonyImageDesc = ImageDescriptor.createFromURL(vSonyImageURL);
		aSonyImage = vSonyImageDesc.createImage();

		// The header settings icon, the warning icon reused by the credentials, backup and fail
		// pages, and the welcome/other-page icon follow.
		IPath vSettingsImagePath = new Path("/images/icons_settings" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vSettingsImageURL = FileLocator.find(vBundle, vSettingsImagePath, null);
		ImageDescriptor vSettingsImageDesc = ImageDescriptor.createFromURL(vSettingsImageURL);
		aSettingsImage = vSettingsImageDesc.createImage();

		IPath vFailImagePath = new Path("/images/icons_warning" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vFailImageURL = FileLocator.find(vBundle, vFailImagePath, null);
		ImageDescriptor vFailImageDesc = ImageDescriptor.createFromURL(vFailImageURL);
		aFailImage = vFailImageDesc.createImage();

		IPath vWelcomeImagePath = new Path("/images/icons_repair" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vWelcomeImageURL = FileLocator.find(vBundle, vWelcomeImagePath, null);
		ImageDescriptor vWelcomeImageDesc = ImageDescriptor.createFromURL(vWelcomeImageURL);
		aWelcomeImage = vWelcomeImageDesc.createImage();

		// Connect-step images for three device kinds. Category code can pass one of these to
		// createConnect as its page image.
		IPath vPhoneConnectImagePath = new Path("/images/phone_connect_button" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vPhoneConnectImageURL = FileLocator.find(vBundle, vPhoneConnectImagePath, null);
		ImageDescriptor vPhoneConnectImageDesc = ImageDescriptor.createFromURL(vPhoneConnectImageURL);
		aPhoneConnectImage = vPhoneConnectImageDesc.createImage();

		IPath vHelloConnectImagePath = new Path("/images/hello_connect_button" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vHelloConnectImageURL = FileLocator.find(vBundle, vHelloConnectImagePath, null);
		ImageDescriptor vHelloConnectImageDesc = ImageDescriptor.createFromURL(vHelloConnectImageURL);
		aHelloConnectImage = vHelloConnectImageDesc.createImage();

		IPath vTouchConnectImagePath = new Path("/images/touch_connect_button" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vTouchConnectImageURL = FileLocator.find(vBundle, vTouchConnectImagePath, null);
		ImageDescriptor vTouchConnectImageDesc = ImageDescriptor.createFromURL(vTouchConnectImageURL);
		aTouchConnectImage = vTouchConnectImageDesc.createImage();

		// Small bulb for the connect page's hint link and large bulb for the tips dialog, then the
		// help icons.
		IPath vTipsImagePath = new Path("/images/icons_small_bulb" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vTipsImageURL = FileLocator.find(vBundle, vTipsImagePath, null);
		ImageDescriptor vTipsImageDesc = ImageDescriptor.createFromURL(vTipsImageURL);
		aTipsImage = vTipsImageDesc.createImage();

		IPath vTipsBigImagePath = new Path("/images/icons_bulb" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vTipsBigImageURL = FileLocator.find(vBundle, vTipsBigImagePath, null);
		ImageDescriptor vTipsBigImageDesc = ImageDescriptor.createFromURL(vTipsBigImageURL);
		aTipsBigImage = vTipsBigImageDesc.createImage();

		IPath vHelpImagePath = new Path("/images/icons_help" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vHelpImageURL = FileLocator.find(vBundle, vHelpImagePath, null);
		ImageDescriptor vHelpImageDesc = ImageDescriptor.createFromURL(vHelpImageURL);
		aHelpImage = vHelpImageDesc.createImage();

		IPath vMainHelpImagePath = new Path("/images/icons_main_help" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vMainHelpImageURL = FileLocator.find(vBundle, vMainHelpImagePath, null);
		ImageDescriptor vMainHelpImageDesc = ImageDescriptor.createFromURL(vMainHelpImageURL);
		aMainHelpImage = vMainHelpImageDesc.createImage();

		IPath vFinishImagePath = new Path("/images/icons_finish" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vFinishImageURL = FileLocator.find(vBundle, vFinishImagePath, null);
		ImageDescriptor vFinishImageDesc = ImageDescriptor.createFromURL(vFinishImageURL);
		aFinishImage = vFinishImageDesc.createImage();

		// Normal and selected pairs for the category ImageButtons. The "_selected" variant is
		// shown in the button's selected state.
		IPath vPhoneImagePath = new Path("/images/phone" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vPhoneImageURL = FileLocator.find(vBundle, vPhoneImagePath, null);
		ImageDescriptor vPhoneImageDesc = ImageDescriptor.createFromURL(vPhoneImageURL);
		aCategoryPhoneTabletImage = vPhoneImageDesc.createImage();

		IPath vPhoneSelectedImagePath = new Path("/images/phone_selected" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vPhoneSelectedImageURL = FileLocator.find(vBundle, vPhoneSelectedImagePath, null);
		ImageDescriptor vPhoneSelectedImageDesc = ImageDescriptor.createFromURL(vPhoneSelectedImageURL);
		aSelectedCategoryPhoneTabletImage = vPhoneSelectedImageDesc.createImage();

		IPath vOtherImagePath = new Path("/images/other" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vOtherImageURL = FileLocator.find(vBundle, vOtherImagePath, null);
		ImageDescriptor vOtherImageDesc = ImageDescriptor.createFromURL(vOtherImageURL);
		aCategoryOtherImage = vOtherImageDesc.createImage();

		IPath vOtherSelectedImagePath = new Path("/images/other_selected" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vOtherSelectedImageURL = FileLocator.find(vBundle, vOtherSelectedImagePath, null);
		ImageDescriptor vOtherSelectedImageDesc = ImageDescriptor.createFromURL(vOtherSelectedImageURL);
		aSelectedCategoryOtherImage = vOtherSelectedImageDesc.createImage();

		IPath vTouchImagePath = new Path("/images/touch" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vTouchImageURL = FileLocator.find(vBundle, vTouchImagePath, null);
		ImageDescriptor vTouchImageDesc = ImageDescriptor.createFromURL(vTouchImageURL);
		aCategoryTouchImage = vTouchImageDesc.createImage();

		IPath vTouchSelectedImagePath = new Path("/images/touch_selected" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vTouchSelectedImageURL = FileLocator.find(vBundle, vTouchSelectedImagePath, null);
		ImageDescriptor vTouchSelectedImageDesc = ImageDescriptor.createFromURL(vTouchSelectedImageURL);
		aSelectedCategoryTouchImage = vTouchSelectedImageDesc.createImage();

		IPath vHelloImagePath = new Path("/images/hello" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vHelloImageURL = FileLocator.find(vBundle, vHelloImagePath, null);
		ImageDescriptor vHelloImageDesc = ImageDescriptor.createFromURL(vHelloImageURL);
		aCategoryHelloImage = vHelloImageDesc.createImage();

		IPath vHelloSelectedImagePath = new Path("/images/hello_selected" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vHelloSelectedImageURL = FileLocator.find(vBundle, vHelloSelectedImagePath, null);
		ImageDescriptor vHelloSelectedImageDesc = ImageDescriptor.createFromURL(vHelloSelectedImageURL);
		aSelectedCategoryHelloImage = vHelloSelectedImageDesc.createImage();

		IPath vBackImagePath = new Path("/images/back" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vBackImageURL = FileLocator.find(vBundle, vBackImagePath, null);
		ImageDescriptor vBackImageDesc = ImageDescriptor.createFromURL(vBackImageURL);
		aCategoryBackImage = vBackImageDesc.createImage();

		IPath vBackSelectedImagePath = new Path("/images/back_selected" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vBackSelectedImageURL = FileLocator.find(vBundle, vBackSelectedImagePath, null);
		ImageDescriptor vBackSelectedImageDesc = ImageDescriptor.createFromURL(vBackSelectedImageURL);
		aSelectedCategoryBackImage = vBackSelectedImageDesc.createImage();

		// Small outbound-arrow icon placed after each footer web link.
		IPath vExternalImagePath = new Path("/images/icons_external" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vExternalImageURL = FileLocator.find(vBundle, vExternalImagePath, null);
		ImageDescriptor vExternalImageDesc = ImageDescriptor.createFromURL(vExternalImageURL);
		aArrowOutImage = vExternalImageDesc.createImage();
	}
	/**
	 * Switches the wizard to another device category and returns whether the type changed. On a
	 * change it builds a fresh category object bound to this GUI, or null for NONE, and updates
	 * the header text. The label's parent is laid out again even when nothing changed.
	 * nextStep(DeviceType) rebuilds the pages only when this returns true.
	 */
	public boolean setDeviceType(DeviceType pDeviceType)
	{
		// Selecting the same type again keeps the existing category object and its pages.
		boolean vChanged = !pDeviceType.equals(aCurrentDeviceType);

		if (vChanged)
		{
			aCurrentDeviceType = pDeviceType;

			if (aCurrentDeviceType == DeviceType.PHONE_TABLET)
			{
				// Each category gets a new object, so any state held by the previous category
				// object is dropped when the type changes.
				aDeviceCategory = new DevicePhoneTablet(this);
				aDeviceLabel.setText(DevicePhoneTablet.DEVICE_STRING);
			}
			else if (aCurrentDeviceType == DeviceType.TOUCH)
			{
				aDeviceCategory = new DeviceTouch(this);
				aDeviceLabel.setText(DeviceTouch.DEVICE_STRING);
			}
			else if (aCurrentDeviceType == DeviceType.HELLO)
			{
				aDeviceCategory = new DeviceHello(this);
				aDeviceLabel.setText(DeviceHello.DEVICE_STRING);
			}
			else if (aCurrentDeviceType == DeviceType.TV)
			{
				aDeviceCategory = new DeviceTV(this);
				aDeviceLabel.setText(DeviceTV.DEVICE_STRING);
			}
			else if (aCurrentDeviceType == DeviceType.CAMERA)
			{
				aDeviceCategory = new DeviceCamera(this);
				aDeviceLabel.setText(DeviceCamera.DEVICE_STRING);
			}
			else // aCurrentDeviceType == DeviceType.NONE
			{
				// With no category, nextStep, fail and the stepper do nothing, and the header
				// falls back to the home text.
				aDeviceCategory = null;
				aDeviceLabel.setText(HOME_STRING);
			}
			// Whether the login link is enabled depends on aDeviceCategory being null, so the link
			// is refreshed whenever the category changes.
			updateProLoginLink();
		}

		aDeviceLabel.getParent().layout();
		aDeviceLabel.redraw();

		return vChanged;
	}

	/**
	 * Enables the pro login link only on the welcome page (no category) and only once no login is
	 * pending. Enabled means accent colour, hand cursor and a click listener. Otherwise the link
	 * is dark grey with an arrow cursor and no listener. The tooltip shows "logged in as" with a
	 * name, is empty when enabled without a name, shows the log-in hint when disabled and idle,
	 * and is left unchanged while a login is pending.
	 */
	private void updateProLoginLink() {

		if (RepairClientActivator.isProVersion() && aProLink != null && !aProLink.isDisposed()) {

			if (aDeviceCategory == null && !aWaitingForLogin) {

				String vToolTipText = "";
				aProLink.setForeground(aButtonColor);
				// aProSelectionListener is the only mouse listener this class puts on aProLink, so
				// any MouseDown listener means it is already attached. Adding it again would run
				// the click handler twice per click.
				if (!aProLink.isListening(SWT.MouseDown)) {
					aProLink.addMouseListener(aProSelectionListener);
				}
				if (aLoggedIn && !aUserName.isEmpty()) {
					vToolTipText = MessageFormat.format(Messages.Pro_LoggedInAs, aUserName);
				}
				aProLink.setToolTipText(vToolTipText);
				aProLink.setCursor(aDisplay.getSystemCursor(SWT.CURSOR_HAND));

			} else {

				aProLink.setForeground(aDisplay.getSystemColor(SWT.COLOR_DARK_GRAY));
				aProLink.removeMouseListener(aProSelectionListener);
				aProLink.setCursor(aDisplay.getSystemCursor(SWT.CURSOR_ARROW));
				if (!aWaitingForLogin) {
					aProLink.setToolTipText(Messages.Pro_LogInToolTip);
				}
			}
		}
	}

	/**
	 * Builds the welcome page into the wizard stack and then lets the current category, if there
	 * is one, add its own pages to the same stack. Each call creates a new welcome composite and
	 * reassigns aMidCompositeWelcome. The call in createComposite runs with no category;
	 * nextStep(DeviceType) calls it again whenever the type changes.
	 */
	private void createWizards(Composite pComposite)
	{
		// A display-owned system cursor, shared by the widgets below and not disposed here.
		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		aMidCompositeWelcome = new Composite(pComposite, SWT.NONE);
		if (DEBUG_COLORS)
		{
			aMidCompositeWelcome.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		// A single centred column: the content block first, then the row of category buttons.
		GridLayout vMidWelcomeGridLayout = new GridLayout();
		vMidWelcomeGridLayout.numColumns = 1;
		vMidWelcomeGridLayout.marginLeft = aHorizontalMargin;
		vMidWelcomeGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeWelcome.setLayout(vMidWelcomeGridLayout);

		// aMidCompositeWelcome
		Composite vWelcomeContentComposite = new Composite(aMidCompositeWelcome, SWT.NONE);
		if (DEBUG_COLORS)
		{
			vWelcomeContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}
		vWelcomeContentComposite.setLayout(new GridLayout());
		GridData vWelcomeContentGridData = new GridData();
		vWelcomeContentGridData.grabExcessHorizontalSpace = true;
		vWelcomeContentGridData.grabExcessVerticalSpace = true;
		vWelcomeContentGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeContentGridData.verticalAlignment = GridData.CENTER;
		vWelcomeContentGridData.horizontalSpan = 1;
		vWelcomeContentComposite.setLayoutData(vWelcomeContentGridData);

		// vWelcomeContentComposite
		Label vWelcomeIcon = new Label(vWelcomeContentComposite, SWT.NONE);
		vWelcomeIcon.setImage(aWelcomeImage);
		GridData vWelcomeIconGridData = new GridData();
		vWelcomeIconGridData.grabExcessHorizontalSpace = true;
		vWelcomeIconGridData.verticalAlignment = GridData.CENTER;
		vWelcomeIconGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeIcon.setLayoutData(vWelcomeIconGridData);

		Label vWelcomeHeadingLabel = new Label(vWelcomeContentComposite, SWT.NONE);
		vWelcomeHeadingLabel.setText(Messages.Welcome_Heading);
		vWelcomeHeadingLabel.setFont(aImportantFont);
		vWelcomeHeadingLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vWelcomeHeadingGridData = new GridData();
		vWelcomeHeadingGridData.grabExcessHorizontalSpace = true;
		vWelcomeHeadingGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeHeadingGridData.verticalAlignment = GridData.CENTER;
		// Indents are scaled by RepairClientUtils.COEFF_700_VS_600 and rounded. If the coefficient
		// were 1.5, 24 would become Math.round(36.0) = 36 pixels.
		vWelcomeHeadingGridData.verticalIndent = (int) Math.round(24 * RepairClientUtils.COEFF_700_VS_600);
		vWelcomeHeadingLabel.setLayoutData(vWelcomeHeadingGridData);

		StyledText vWelcomeLabel = new StyledText(vWelcomeContentComposite, SWT.WRAP);
		vWelcomeLabel.setText(Messages.Welcome_Text);
		vWelcomeLabel.setFont(aNormalFont);

		// A disabled, non-editable StyledText serves as a wrapping static label that cannot take
		// focus or a text selection.
		vWelcomeLabel.setEnabled(false);
		vWelcomeLabel.setEditable(false);
		vWelcomeLabel.setLineSpacing(5);
		// The line count passed is the number of lines in the message. split with -1 keeps
		// trailing empty strings, so "a\nb\n" gives 3, matching the three lines StyledText holds
		// for that text.
		vWelcomeLabel.setLineAlignment(0, Messages.Welcome_Text.split("\n", -1).length, SWT.CENTER);

		vWelcomeLabel.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vWelcomeLabel.setForeground(aGrayTextColor);
		GridData vWelcomeLabelGridData = new GridData();
		vWelcomeLabelGridData.grabExcessHorizontalSpace = true;
		vWelcomeLabelGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeLabelGridData.verticalAlignment = GridData.CENTER;
		vWelcomeLabelGridData.verticalIndent = (int) Math.round(10 * RepairClientUtils.COEFF_700_VS_600);
		vWelcomeLabel.setLayoutData(vWelcomeLabelGridData);

		// aMidCompositeWelcome
		Composite vWelcomeCtrlComposite = new Composite(aMidCompositeWelcome, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vWelcomeCtrlComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_MAGENTA));
		}

		RowLayout vWelcomeCtrlLayout = new RowLayout();
		vWelcomeCtrlLayout.spacing = 20;

		vWelcomeCtrlComposite.setLayout(vWelcomeCtrlLayout);

		GridData vWelcomeCtrlGridData = new GridData();
		vWelcomeCtrlGridData.grabExcessHorizontalSpace = true;
		vWelcomeCtrlGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeCtrlGridData.verticalAlignment = GridData.CENTER;
		vWelcomeCtrlGridData.horizontalSpan = 1;
		vWelcomeCtrlComposite.setLayoutData(vWelcomeCtrlGridData);

		// On this page, phone/tablet is the only category button. Other categories are offered by
		// the page createOther builds.
		ImageButton aCategoryPhoneTabletButton = new ImageButton(vWelcomeCtrlComposite, SWT.NONE);

		aCategoryPhoneTabletButton.setImage(aCategoryPhoneTabletImage);
		aCategoryPhoneTabletButton.setSelectedImage(aSelectedCategoryPhoneTabletImage);
		aCategoryPhoneTabletButton.setText(Messages.DeviceType_PhoneTablet);
		aCategoryPhoneTabletButton.setFont(aNormalFont);
		aCategoryPhoneTabletButton.setTextColor(aButtonColor);
		aCategoryPhoneTabletButton.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aCategoryPhoneTabletButton.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// Reacts on mouse-down, not on a full click. Selecting the category builds its
				// pages and advances one step.
				nextStep(DeviceType.PHONE_TABLET);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		});

		aCategoryPhoneTabletButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(aMidCompositeWelcome, BidiUtils.BTD_DEFAULT);

		// Category pages are added after the welcome page so the stack holds both. At startup this
		// is skipped because no category exists yet.
		if (aDeviceCategory != null)
		{
			aDeviceCategory.createWizards(pComposite);
		}
	}

	/**
	 * Checks for a newer application version. If the updater reports UPDATE_AVAILABLE, it shows a
	 * message, asks the workbench to restart and returns true. Otherwise, including when no
	 * updater is registered, it starts a GausService check on a background thread unless one is
	 * already updating, and returns false.
	 */
	protected boolean checkForUpdate() {
		if (aApplicationUpdaterHandlerService == null) {
			aApplicationUpdaterHandlerService = getUpdateApplicationHandlerService();
		}
		// The updater is optional; when it is absent, only the GausService check below runs.
		Optional<ApplicationUpdater> vApplicationUpdater = aApplicationUpdaterHandlerService.getApplicationUpdater();
		if (!vApplicationUpdater.isPresent()) {
			aLogger.debug("Could not check for new application update, no updater available");
		} else {
			UpdateStatus vStatus = vApplicationUpdater.get().checkForNewVersion();
			if (vStatus == UpdateStatus.UPDATE_AVAILABLE) {
				aLogger.info("Application needs to be updated.");
				RCMessageDialog.showMessage(
						aDisplay,
						Messages.LifeCycleManager_UpdateRequired,
						DialogBase.ALWAYS_ON_TOP_AND_MODAL);
				aWorkbench.restart();
				return true;
			}
		}

		// Looked up on every call. A null service, or one already updating, skips the background
		// check.
		GausService aGausService = LookupServices.getServiceFromBundle(getClass(), GausService.class);
		if (aGausService != null && !aGausService.isUpdating()) {
			// A plain new thread, so the caller returns without waiting for doCheckForUpdate.
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					aGausService.doCheckForUpdate();
				}
			}).start();
		}

		return false;
	}

	/**
	 * Builds the black header in three grid columns: logo, current device label, and a
	 * right-aligned group with the help and settings entries, each an icon over a caption.
	 */
	private void createTop(Composite pParent)
	{
		// +-----------------------------------+
		// | Top                               |
		// +-----------------------------------+
		aTopComposite = new Composite(pParent, SWT.NONE);
		aTopComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

		FormData aFormDataTop = new FormData();
		aFormDataTop.top = new FormAttachment(0,0);
		// The header covers the top 10% of the parent's height; createMid attaches its top to the
		// header's bottom.
		aFormDataTop.bottom = new FormAttachment(10,0);
		aFormDataTop.left = new FormAttachment(0,0);
		aFormDataTop.right = new FormAttachment(100,0);
		aTopComposite.setLayoutData(aFormDataTop);

		GridLayout vTopGridLayout = new GridLayout();
		vTopGridLayout.marginLeft = aHorizontalMargin;
		vTopGridLayout.marginRight = aHorizontalMargin;
		vTopGridLayout.numColumns = 3;
		aTopComposite.setLayout(vTopGridLayout);

		Label vSonyIcon = new Label(aTopComposite, SWT.NONE);
		vSonyIcon.setImage(aSonyImage);
		GridData vSonyIconGridData = new GridData();
		vSonyIconGridData.verticalAlignment = SWT.CENTER;
		vSonyIconGridData.grabExcessVerticalSpace = true;
		vSonyIcon.setLayoutData(vSonyIconGridData);

		aDeviceLabel = new Label(aTopComposite, SWT.NONE);
		aDeviceLabel.setText(HOME_STRING);
		aDeviceLabel.setFont(aNormalFont);
		aDeviceLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		GridData vDeviceLabelGridData = new GridData();
		vDeviceLabelGridData.verticalAlignment = SWT.CENTER;
		vDeviceLabelGridData.grabExcessVerticalSpace = true;
		// Gap between the logo and the device label.
		vDeviceLabelGridData.horizontalIndent = 13;
		aDeviceLabel.setLayoutData(vDeviceLabelGridData);

		Composite vSettingsComposite = new Composite(aTopComposite, SWT.NONE);
		GridLayout vSettingsGridLayout = new GridLayout();
		vSettingsGridLayout.marginHeight = 0;
		vSettingsGridLayout.numColumns = 2;
		vSettingsGridLayout.horizontalSpacing = 15;
		vSettingsComposite.setLayout(vSettingsGridLayout);
		GridData vSettingsGridData = new GridData();
		// The settings group takes all spare width and aligns to the end, which pins it to the
		// right-hand edge.
		vSettingsGridData.grabExcessHorizontalSpace = true;
		vSettingsGridData.horizontalAlignment = GridData.END;
		vSettingsGridData.grabExcessVerticalSpace = true;
		vSettingsComposite.setLayoutData(vSettingsGridData);

		MouseListener vMouseListenerHelp = new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// Opens the global help text in a CustomDialog sized 467 by 510, the width and
				// height parameters of showHelp.
				showHelp(Messages.Global_Help, Messages.Global_ConnectHelp, 467, 510);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		};

		MouseListener vMouseListenerSettings = new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				showSettings();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		};

		Composite vHelpIconComposite = new Composite(vSettingsComposite, SWT.NONE);
		GridLayout vHelpIconCompositeGridLayout = new GridLayout();
		vHelpIconCompositeGridLayout.marginLeft = 0;
		vHelpIconCompositeGridLayout.marginRight = 0;
		vHelpIconCompositeGridLayout.marginWidth = 0;
		vHelpIconCompositeGridLayout.verticalSpacing = (int) Math.round(3 * RepairClientUtils.COEFF_700_VS_600);
		vHelpIconComposite.setLayout(vHelpIconCompositeGridLayout);

		Label vHelpIcon = new Label(vHelpIconComposite, SWT.NONE);
		vHelpIcon.setImage(aMainHelpImage);

		Label vHelpIconLabel = new Label(vHelpIconComposite, SWT.NONE);
		vHelpIconLabel.setText(Messages.Global_Help);
		vHelpIconLabel.setFont(aSettingsFont);
		vHelpIconLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		GridData vHelpIconGridData = new GridData();
		vHelpIconGridData.grabExcessHorizontalSpace = true;
		vHelpIconGridData.horizontalAlignment = GridData.CENTER;
		vHelpIconGridData.grabExcessVerticalSpace = true;
		vHelpIcon.setLayoutData(vHelpIconGridData);

		Composite vSettingsIconComposite = new Composite(vSettingsComposite, SWT.NONE);
		GridLayout vSettingsIconCompositeGridLayout = new GridLayout();
		vSettingsIconCompositeGridLayout.marginLeft = 0;
		vSettingsIconCompositeGridLayout.marginRight = 0;
		vSettingsIconCompositeGridLayout.marginWidth = 0;
		vSettingsIconCompositeGridLayout.verticalSpacing = (int) Math.round(3 * RepairClientUtils.COEFF_700_VS_600);
		vSettingsIconComposite.setLayout(vSettingsIconCompositeGridLayout);

		Label vSettingsIcon = new Label(vSettingsIconComposite, SWT.NONE);
		vSettingsIcon.setImage(aSettingsImage);

		Label vSettingsLabel = new Label(vSettingsIconComposite, SWT.NONE);
		vSettingsLabel.setFont(aSettingsFont);
		vSettingsLabel.setText(Messages.SettingsDialog_ButtonText);
		vSettingsLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		GridData vSettingsIconGridData = new GridData();
		vSettingsIconGridData.grabExcessHorizontalSpace = true;
		vSettingsIconGridData.horizontalAlignment = GridData.CENTER;
		vSettingsIconGridData.grabExcessVerticalSpace = true;
		vSettingsIcon.setLayoutData(vSettingsIconGridData);

		// SWT does not pass mouse events from a child to its parent, so the composite, its caption
		// and its icon each need the listener for the whole entry to be clickable.
		vHelpIconComposite.addMouseListener(vMouseListenerHelp);
		vHelpIconLabel.addMouseListener(vMouseListenerHelp);
		vHelpIcon.addMouseListener(vMouseListenerHelp);
		vSettingsIconComposite.addMouseListener(vMouseListenerSettings);
		vSettingsLabel.addMouseListener(vMouseListenerSettings);
		vSettingsIcon.addMouseListener(vMouseListenerSettings);

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		vHelpIconComposite.setCursor(vHandCursor);
		vHelpIconLabel.setCursor(vHandCursor);
		vHelpIcon.setCursor(vHandCursor);
		vSettingsIconComposite.setCursor(vHandCursor);
		vSettingsLabel.setCursor(vHandCursor);
		vSettingsIcon.setCursor(vHandCursor);
	}

	/**
	 * Creates the white middle area between the header's bottom and the aMidWindowPercentage line.
	 * It uses its own FormLayout for the stepper column and the wizard stack.
	 */
	private void createMid(Composite pParent)
	{
		// +-----------------------------------+
		// | Mid                               |
		// +-----------------------------------+
		aMidComposite = new Composite(pParent, SWT.NONE);
		aMidComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));

		FormData aFormDataMid = new FormData();
		aFormDataMid.top = new FormAttachment(aTopComposite,0);
		aFormDataMid.bottom = new FormAttachment(aMidWindowPercentage,0);
		aFormDataMid.left = new FormAttachment(0,0);
		aFormDataMid.right = new FormAttachment(100,0);
		aMidComposite.setLayoutData(aFormDataMid);

		FormLayout	vLayout = new FormLayout();
		// Vertical margin scaled by RepairClientUtils.COEFF_700_VS_600; the horizontal margin
		// stays a fixed 22.
		vLayout.marginHeight	= (int) Math.round(22 * RepairClientUtils.COEFF_700_VS_600);
		vLayout.marginWidth		= 22;
		aMidComposite.setLayout(vLayout);
	}

	/**
	 * Creates the stepper column on the left 25% of the middle area and configures the Stepper's
	 * fonts and colours. updateStepper supplies the step captions for the current type. With the
	 * startup type NONE, it takes its final branch.
	 */
	private void createSteppers(Composite pComposite)
	{
		// +-----------------------------------+
		// | Stepper Composite                 |
		// +-----------------------------------+
		aStepperComposite = new Composite(pComposite, SWT.NONE);
		aStepperComposite.setBackground(aSteppersBackgroundColor);

		GridLayout vSteppersGridLayout = new GridLayout();
		vSteppersGridLayout.numColumns = 1;
		vSteppersGridLayout.marginLeft = 0;
		vSteppersGridLayout.marginRight = 0;
		vSteppersGridLayout.marginWidth = 0;
		vSteppersGridLayout.marginBottom = 0;
		vSteppersGridLayout.marginTop = 0;
		vSteppersGridLayout.marginHeight = 0;
		aStepperComposite.setLayout(vSteppersGridLayout);

		FormData aFormDataSteppers = new FormData();
		aFormDataSteppers.top = new FormAttachment(0,0);
		aFormDataSteppers.bottom = new FormAttachment(100,0);
		aFormDataSteppers.left = new FormAttachment(0,0);
		// 25% is the width for every step above 0. createComposite, nextStep and previousStep set
		// it to 0% on step 0.
		aFormDataSteppers.right = new FormAttachment(25,0);
		aStepperComposite.setLayoutData(aFormDataSteppers);

		// aStepperComposite
		aStepperProgress = new Stepper(aStepperComposite, SWT.NONE);

		updateStepper();

		aStepperProgress.setNormalFont(aStepperNormalFont);
		aStepperProgress.setBoldFont(aStepperBoldFont);
		aStepperProgress.setFontColorDone(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aStepperProgress.setFontColorToDo(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		aStepperProgress.setGrayColor(aLightGrayTextColor);
		aStepperProgress.setCheckColor(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		aStepperProgress.setFailedColor(aRedRingColor);
		aStepperProgress.setSelectedColor(aButtonColor);
		// The indicator starts at step 0, matching aStep.
		aStepperProgress.setStep(0);
	}

	/**
	 * Creates the wizard area. It fills the middle area to the right of the stepper column and
	 * stacks all pages, showing only aStackLayout.topControl.
	 */
	private void createWizard(Composite pParent)
	{
		// +-----------------------------------+
		// | Wizard                            |
		// +-----------------------------------+
		aWizardComposite = new Composite(pParent, SWT.NONE);
		FormData aFormDataWizard = new FormData();
		aFormDataWizard.top = new FormAttachment(0,0);
		aFormDataWizard.bottom = new FormAttachment(100,0);
		// Because the left edge is attached to the stepper column, moving that column's right edge
		// between 0% and 25% widens or narrows the wizard with it.
		aFormDataWizard.left = new FormAttachment(aStepperComposite,0);
		aFormDataWizard.right = new FormAttachment(100,0);
		aWizardComposite.setLayoutData(aFormDataWizard);

		aStackLayout = new StackLayout();
		aWizardComposite.setLayout(aStackLayout);
	}

	// TODO: split this method
	private void createBottom(Composite pComposite)
	{
		// Get baseURL
		PreferenceStorage vPreferenceStore =
				PreferenceStorageProvider.getStorageService();
		// The stored scheme and host, joined by "://", form the prefix each footer link puts in
		// front of its URL message. They are read once here, so a later preference change does not
		// reach links that are already built.
		String vScheme = vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.SCHEME);
		String vHost = vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.HOST_KEY);
		String vBaseURL = new StringBuilder(vScheme).append("://").append(vHost).toString();

		// +-----------------------------------+
		// |  Bottom                           |
		// +-----------------------------------+
		aBottomComposite = new Composite(pComposite, SWT.NONE);
		// Black footer. It attaches below the middle area and extends to the bottom edge.
		aBottomComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

		FormData aFormDataBottom = new FormData();
		aFormDataBottom.top = new FormAttachment(aMidComposite,0);
		aFormDataBottom.bottom = new FormAttachment(100,0);
		aFormDataBottom.left = new FormAttachment(0,0);
		aFormDataBottom.right = new FormAttachment(100,0);
		aBottomComposite.setLayoutData(aFormDataBottom);

		GridLayout vBottomGridLayout = new GridLayout();
		vBottomGridLayout.marginLeft = aBottomMarginLR;
		vBottomGridLayout.marginRight = aBottomMarginLR;
		vBottomGridLayout.marginTop = aBottomMarginTB;
		vBottomGridLayout.marginBottom = aBottomMarginTB;
		vBottomGridLayout.numColumns = 2;
		aBottomComposite.setLayout(vBottomGridLayout);

		//----
		Composite vBottomLeftComposite = new Composite(aBottomComposite, SWT.NONE);
		GridLayout vBottomLeftCompositeLayout = new GridLayout();
		vBottomLeftComposite.setLayout(vBottomLeftCompositeLayout);
		GridData vBottomLeftCompositeGridData = new GridData();
		vBottomLeftCompositeGridData.grabExcessHorizontalSpace = true;
		vBottomLeftCompositeGridData.horizontalAlignment = SWT.BEGINNING;
		vBottomLeftComposite.setLayoutData(vBottomLeftCompositeGridData);

		//----
		Composite vBottomRightComposite = new Composite(aBottomComposite, SWT.NONE);
		GridLayout vBottomRightCompositeLayout = new GridLayout();
		vBottomRightComposite.setLayout(vBottomRightCompositeLayout);
		GridData vBottomRightCompositeGridData = new GridData();
		vBottomRightCompositeGridData.grabExcessHorizontalSpace = true;
		vBottomRightCompositeGridData.horizontalAlignment = GridData.END;
		vBottomRightComposite.setLayoutData(vBottomRightCompositeGridData);

		if (DEBUG_COLORS)
		{
			vBottomLeftComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
			vBottomRightComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_BLUE));
		}

		// aBottomLeftComposite
		Composite vLinksComposite = new Composite(vBottomLeftComposite, SWT.NONE);
		RowLayout vLinksRowLayout = new RowLayout();
		vLinksRowLayout.spacing = 15;
		vLinksRowLayout.center = true;
		vLinksRowLayout.marginLeft = 0;
		vLinksRowLayout.marginWidth = 0;
		vLinksComposite.setLayout(vLinksRowLayout);

		// One RowLayout instance is reused by all four link groups, so changing its spacing or
		// margins affects every group.
		RowLayout vLinksSubRowLayout = new RowLayout();
		vLinksSubRowLayout.marginLeft = 0;
		vLinksSubRowLayout.marginWidth = 0;
		vLinksSubRowLayout.spacing = 3;

		// "About Sony" in aBottomLeftComposite
		Composite vLinksAboutComposite = new Composite(vLinksComposite, SWT.NONE);
		vLinksAboutComposite.setLayout(vLinksSubRowLayout);

		// NO_FOCUS keeps the links out of keyboard focus.
		Link vAboutSonyLink = new Link(vLinksAboutComposite, SWT.NO_FOCUS);

		vAboutSonyLink.setText(HTML_HYPERLINK_START + Messages.Links_AboutSony + HTML_HYPERLINK_END);
		// Each web link first posts a MenuClickEvent with its own identifier, then opens prefix
		// plus URL message with the system's default handler through Program.launch.
		vAboutSonyLink.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event)
			{
				getEventService().postEvent(new MenuClickEvent("about-sony"));
				Program.launch(vBaseURL + Messages.Links_AboutSonyUrl);
			}
		});
		vAboutSonyLink.setFont(aNormalFont);
		vAboutSonyLink.setLinkForeground(aDisplay.getSystemColor(SWT.COLOR_GRAY));

		Label vArrowOutAboutIcon = new Label(vLinksAboutComposite, SWT.NONE);
		vArrowOutAboutIcon.setImage(aArrowOutImage);

		// "Support" in aBottomLeftComposite
		Composite vLinksSupportComposite = new Composite(vLinksComposite, SWT.NONE);
		vLinksSupportComposite.setLayout(vLinksSubRowLayout);

		Link vSonySupportLink = new Link(vLinksSupportComposite, SWT.NO_FOCUS);

		vSonySupportLink.setText(HTML_HYPERLINK_START + Messages.Links_Support + HTML_HYPERLINK_END);
		vSonySupportLink.addListener (SWT.Selection, new Listener () {
		    @Override
			public void handleEvent(org.eclipse.swt.widgets.Event event)
		    {
		    	getEventService().postEvent(new MenuClickEvent("support"));
				Program.launch(vBaseURL + Messages.Links_SupportUrl);
		    }
		});
		vSonySupportLink.setFont(aNormalFont);
		vSonySupportLink.setLinkForeground(aDisplay.getSystemColor(SWT.COLOR_GRAY));

		Label vArrowOutSupportIcon = new Label(vLinksSupportComposite, SWT.NONE);
		vArrowOutSupportIcon.setImage(aArrowOutImage);

		// "Legal" in aBottomLeftComposite
		Composite vLinksLegalComposite = new Composite(vLinksComposite, SWT.NONE);
		vLinksLegalComposite.setLayout(vLinksSubRowLayout);

		Link vLegalLink = new Link(vLinksLegalComposite, SWT.NO_FOCUS);
		vLegalLink.setText(HTML_HYPERLINK_START + Messages.Links_Legal + HTML_HYPERLINK_END);
		vLegalLink.addListener (SWT.Selection, new Listener () {
		    @Override
			public void handleEvent(org.eclipse.swt.widgets.Event event)
		    {
		    	getEventService().postEvent(new MenuClickEvent("legal"));
		    	Program.launch(vBaseURL + Messages.Links_LegalUrl);
		    }
		});
		vLegalLink.setFont(aNormalFont);
		vLegalLink.setLinkForeground(aDisplay.getSystemColor(SWT.COLOR_GRAY));

		Label vArrowOutLegalIcon = new Label(vLinksLegalComposite, SWT.NONE);
		vArrowOutLegalIcon.setImage(aArrowOutImage);

		// This link opens an in-app dialog instead of a URL.
		Composite vAboutAppLinkComposite = new Composite(vLinksComposite, SWT.NONE);
		vAboutAppLinkComposite.setLayout(vLinksSubRowLayout);
		Link vAboutAppLink = new Link(vAboutAppLinkComposite, SWT.NO_FOCUS);
		vAboutAppLink.setText(HTML_HYPERLINK_START +
				Messages.Links_AboutApplication + HTML_HYPERLINK_END);
		vAboutAppLink.setFont(aNormalFont);
		vAboutAppLink.setLinkForeground(aDisplay.getSystemColor(SWT.COLOR_GRAY));

		// The about text is rebuilt on every click, so the licence files are read again each time
		// the dialog opens.
		Listener vAboutAppSelectionListener = new Listener()
		{
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event)
			{
				getEventService().postEvent(new MenuClickEvent("about-application"));
				// A 773 by 510 CustomDialog with a null title whose body is the prepared about
				// text.
				CustomDialog vDialog = new CustomDialog(aMainShell, null,
						prepareAboutDialogText(), 773, 510, true, true);
				vDialog.open();
			}
		};

		vAboutAppLink.addListener(SWT.Selection, vAboutAppSelectionListener);

		// Copyright label in aBottomLeftComposite
		Label vCopyRightLabel = new Label(vBottomLeftComposite, SWT.NONE);
		vCopyRightLabel.setText(Messages.Links_Copyright);
		vCopyRightLabel.setFont(aNormalFont);

		vCopyRightLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_GRAY));
		GridData vCopyRightGridData = new GridData();
		vCopyRightGridData.verticalAlignment = SWT.CENTER;
		vCopyRightGridData.grabExcessVerticalSpace = true;
		vCopyRightLabel.setLayoutData(vCopyRightGridData);

		// aBottomRightComposite
		if (RepairClientActivator.isProVersion())
		{
			aProLabel = new Label(vBottomRightComposite, SWT.NONE);
			aProLabel.setText(Messages.Pro_Header);
			aProLabel.setFont(aBoldFont);

			GridData vProGridData = new GridData();
			vProGridData.verticalAlignment = SWT.END;
			vProGridData.grabExcessHorizontalSpace = true;
			aProLabel.setLayoutData(vProGridData);
			aProLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_GRAY));

			// aProLinkComposite
			aProLinkComposite = new Composite(vBottomRightComposite, SWT.NONE);
			GridLayout vProLinkCompositeLayout = new GridLayout();
			vProLinkCompositeLayout.marginWidth = 0;
			vProLinkCompositeLayout.marginHeight = 0;
			aProLinkComposite.setLayout(vProLinkCompositeLayout);
			
			GridData vProLinkCompositeData = new GridData();
			vProLinkCompositeData.horizontalAlignment = SWT.END;
			aProLinkComposite.setLayoutData(vProLinkCompositeData);

			aProLink = new Label(aProLinkComposite, SWT.NONE);
			aProLink.setForeground(aButtonColor);
			// The link starts with the log-in text. updateProLoginLink(String) later replaces it
			// with the user name or restores this text.
			aProLink.setText(Messages.Pro_LogIn);
			GridLayout vProLinkLayout = new GridLayout();
			vProLinkLayout.marginWidth = 0;
			aProLink.setLayoutData(vProLinkLayout);

			// A click posts a MenuClickEvent and opens the login dialog. showProLogin itself does
			// nothing while a login is pending.
			aProSelectionListener = new MouseListener()
			{
				@Override
				public void mouseUp(MouseEvent e)
				{
				}

				@Override
				public void mouseDown(MouseEvent pE)
				{
					getEventService().postEvent(new MenuClickEvent("show-pro-log-in"));
					showProLogin();
				}

				@Override
				public void mouseDoubleClick(MouseEvent e)
				{
				}
			};

			aProLink.addMouseListener(aProSelectionListener);

			aProLink.setFont(aNormalFont);

			GridData vProLinkGridData = new GridData();
			vProLinkGridData.horizontalAlignment = SWT.END;
			vProLinkGridData.grabExcessHorizontalSpace = true;
			aProLink.setLayoutData(vProLinkGridData);

			// On macOS, a one-time paint listener redraws the three arrow icons on the first paint
			// of the link row, then removes itself. It is only installed when the pro area exists.
			if (ClientInfoHelper.getClientInfo().getOs().isMacOS()) {
				vLinksComposite.addPaintListener(new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						if (!vLinksComposite.isDisposed()) {
							vLinksComposite.removePaintListener(this);
							vArrowOutAboutIcon.redraw();
							vArrowOutLegalIcon.redraw();
							vArrowOutSupportIcon.redraw();
						}
					}
				});
			}
		}

		// On macOS, relayout and redraw the whole parent once
		if (ClientInfoHelper.getClientInfo().getOs().isMacOS())
		{
			// Runs once after pending events. The runnable checks for disposal because the parent
			// may be gone by the time it runs.
			aDisplay.asyncExec(() -> {
				if (!pComposite.isDisposed()) {
					pComposite.layout(true, true);
					pComposite.redraw();
					pComposite.update();
				}
			});
		}
	}

	/**
	 * Goes back one step. It clears the failed mark, decrements aStep with a floor of 0, tells the
	 * category and the indicator, and resizes the stepper column (0% on step 0, 25% otherwise).
	 * For example, from aStep 1 the column collapses. It runs even with no category; only the
	 * category call is skipped.
	 */
	public void previousStep()
	{
		aStepperProgress.setFailed(false);
		aStep--;
		if (aStep < 0) aStep = 0;
		if (aDeviceCategory != null)
		{
			aDeviceCategory.previousStep(aStep);
		}
		aStepperProgress.setStep(aStep);

		// handle stepper size
		FormData vFd = (FormData) aStepperComposite.getLayoutData();

		if (aStep == 0)
		{
			vFd.right = new FormAttachment(0,0);	// Percent
		}
		else
		{
			vFd.right = new FormAttachment(25,0);	// Percent
		}
		aStepperComposite.getParent().layout();
	}

	/**
	 * Shows the fail page and marks the indicator as failed, leaving aStep as it is. The fail
	 * page's OK button jumps to the recovery step chosen in createFail. Without a category,
	 * nothing happens.
	 */
	public void fail()
	{
		if (aDeviceCategory != null)
		{
			setTopControl(aMidCompositeFail);
			aWizardComposite.layout();
			aStepperProgress.setFailed(true);
		}
	}

	/**
	 * Same as fail(), but it also writes the given texts. The heading is replaced only when
	 * pErrorTitle is non-empty; otherwise it keeps the earlier heading. The message is always
	 * replaced, so pErrorMessage must not be null because SWT's Label.setText rejects null.
	 */
	public void fail(String pErrorTitle, String pErrorMessage)
	{
		if (aDeviceCategory != null)
		{
			setTopControl(aMidCompositeFail);
			if (pErrorTitle != null && !pErrorTitle.isEmpty()) {
				aFailHeadingLabel.setText(pErrorTitle);
				aFailHeadingLabel.pack();
				aFailHeadingLabel.requestLayout();
			}
			aFailLabel.setText(pErrorMessage);
			aFailLabel.pack();
			aWizardComposite.layout();
			aStepperProgress.setFailed(true);
		}
	}

	public void nextStep()
	{
		// -1 means "advance by one" to nextStep(int).
		nextStep(-1);
	}

	/**
	 * Handles a category choice. The pages and stepper captions are rebuilt only when the type
	 * actually changes, then the wizard advances one step. From the welcome page at aStep 0,
	 * choosing a new category calls the new category with step 1.
	 */
	public void nextStep(DeviceType pDeviceType)
	{
		boolean vUpdated = setDeviceType(pDeviceType);
		if (vUpdated) {
			createWizards(aWizardComposite);
			updateStepper();
		}
		nextStep(-1);
	}

	/**
	 * Moves to a step: a negative pStep increments aStep, any other value is used as given, with
	 * no upper bound checked here. It then resizes the stepper column and hands the step to the
	 * category. The repairing page's progress composites must already exist, because they are
	 * resized before the category is called.
	 */
	public void nextStep(int pStep)
	{
		if (aDeviceCategory == null)
		{
			return;
		}
		aStepperProgress.setFailed(false);

		if (pStep < 0)
		{
			aStep++;
		}
		else
		{
			aStep = pStep;
		}

		// handle stepper size
		FormData vFd = (FormData) aStepperComposite.getLayoutData();

		if (aStep == 0)
		{
			vFd.right = new FormAttachment(0,0);	// Percent
		}
		else
		{
			vFd.right = new FormAttachment(25,0);	// Percent
		}
		// Lays out first so that getSize below returns the new bounds and not those from before
		// the column width changed.
		aStepperComposite.getParent().layout();

		// Resize the stepper and progress bars to their composites
		aStepperProgress.setSize(new Point(aStepperComposite.getSize().x, aStepperComposite.getSize().y));
		aDownloadProgressComposite.layout();
		aRepairProgressComposite.layout();
		aDownloadProgress.setSize(new Point(aDownloadProgressComposite.getSize().x, aDownloadProgressComposite.getSize().y));
		aRepairProgress.setSize(new Point(aRepairProgressComposite.getSize().x, aRepairProgressComposite.getSize().y));

		aDeviceCategory.nextStep(aStep);
	}

	/**
	 * Centres pShell on the primary monitor using integer division. For example, a 1920x1080
	 * monitor at (0,0) and an 800x600 shell give (560,240). A shell larger than the monitor gets a
	 * negative offset.
	 */
	public static void centerShell(final Shell pShell) {
		Monitor vMonitor = Display.getDefault().getPrimaryMonitor();
		Rectangle vBounds = vMonitor.getBounds();
		Rectangle vRect = pShell.getBounds();

		int vX = vBounds.x + (vBounds.width - vRect.width) / 2;
		int vY = vBounds.y + (vBounds.height - vRect.height) / 2;
		pShell.setLocation(vX, vY);
	}

	/**
	 * Centers pShell over pParentShell.
	 */
	public static void centerShell(Shell pParentShell, final Shell pShell) {
		// Same arithmetic relative to the parent shell. For example, a parent at (100,50) sized
		// 1000x700 and a 400x300 shell give (400,250).
		Rectangle vRect = pShell.getBounds();
		Rectangle vBounds = pParentShell.getBounds();

		int vX = vBounds.x + (vBounds.width - vRect.width) / 2;
		int vY = vBounds.y + (vBounds.height - vRect.height) / 2;
		pShell.setLocation(vX, vY);
	}

	/**
	 * Posts a MenuClickEvent and opens the settings dialog over the main shell.
	 */
	protected void showSettings() {
		getEventService().postEvent(new MenuClickEvent("show-settings"));
		SettingsDialog vDialog = new SettingsDialog(aMainShell);
		vDialog.open();
		// Reload the debug colors setting
		updateDebug();
	}

	/**
	 * Ignored while a login is pending. Otherwise the dialog offers a log-off button only when a
	 * user name is shown.
	 */
	protected void showProLogin() {
		if (!aWaitingForLogin) {
			ProLoginDialog vDialog = new ProLoginDialog(aMainShell, false);
			vDialog.setShowLogOffButton(aLoggedIn);
			vDialog.open();
		}
	}

	/**
	 * Sets the link text to the user name, or to the log-in text when pUserName is null or empty,
	 * and sets aLoggedIn to match. It then lays out the footer again and refreshes the link's
	 * enablement. aLoggedIn is updated even when there is no pro link.
	 */
	private void updateProLoginLink(String pUserName) {
		aDisplay.syncExec(
			() -> {
				String vLinkText = Messages.Pro_LogIn;
				aLoggedIn = false;
				if (pUserName != null && !pUserName.isEmpty()) {
					vLinkText = pUserName;
					aLoggedIn = true;
				}
				if (aProLink != null && !aProLink.isDisposed()) {
					aProLink.setText(vLinkText);
					// The link composite's parent is the footer's right column; laying it out lets
					// the new text width take effect.
					aProLinkComposite.getParent().layout();
				}
				updateProLoginLink();
			}
		);
	}

	/**
	 * Returns the text as currently shown, which may already be shortened with "...". The
	 * shortening loop in the login listener depends on that.
	 */
	private String getUserNameFromProLink() {
		return aProLink.getText();
	}

	/**
	 * Builds the about dialog body. It is the license message formatted with the client version,
	 * followed by each regular file found by walking the licence folder recursively, in the order
	 * Files.walk returns them. Each file contributes its name, its lines and a dashed separator.
	 */
	private String prepareAboutDialogText()
	{
		ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
		String vClientVersion = vClientInfo.getVersion().getVersion();
		String aboutText = MessageFormat.format(Messages.Link_License, vClientVersion);
		StringBuilder vLicenseTexts = new StringBuilder();
		final List<String> vLines = new ArrayList<>();
		String vPath = Paths.get(PreferenceStorageProvider.getStorageService()
				.getStringValue(RepairClientPreferences.LICENSES_FOLDER)).toString();
		// try-with-resources closes the directory handles that the walk stream holds open.
		try (Stream<java.nio.file.Path> vPaths = Files.walk(Paths.get(vPath)))
		{

			vPaths.forEach(pFilePath -> {
				if (Files.isRegularFile(pFilePath))
				{
					String vFileName = pFilePath.getFileName().toString();
					vLines.add(vFileName + "\n");

					// ISO-8859-1 maps every byte to a character, so reading a licence file never
					// fails on bytes that are invalid in the charset.
					try (Stream<String> vFileLines = Files.lines(pFilePath, StandardCharsets.ISO_8859_1))
					{
						vLines.addAll(vFileLines.collect(Collectors.toList()));
					}
					catch (IOException pEx1)
					{
						// A file that cannot be read is logged and still gets its name and
						// separator, so it shows up with an empty body.
						aLogger.error("Error when reading license file: " + vFileName, pEx1);
					}

					vLines.add("\n------------------------------------------------------------------------\n");
				}
			});
		}
		catch (IOException pEx)
		{
			// If the folder itself cannot be walked, the error is logged and the text holds only
			// the header and whatever was collected before the failure.
			aLogger.error("Error when accessing license files", pEx);
		}

		// Each entry gets one more newline. Names already end in "\n", so a blank line follows
		// each name. A file "a.txt" with lines "x" and "y" yields "a.txt\n\n", "x\n", "y\n", then
		// the separator.
		vLines.forEach(pLine -> {

			vLicenseTexts.append(pLine);
			vLicenseTexts.append("\n");
		});

		return aboutText + vLicenseTexts.toString();
	}

	/**
	 * Posts a MenuClickEvent and opens a CustomDialog of the given size with the help icon.
	 * showTips below does the same with the large bulb icon and its own event identifier.
	 */
	protected void showHelp(String pTitle, String pText, int pWidth, int pHeight) {
		getEventService().postEvent(new MenuClickEvent("show-help"));
		CustomDialog vDialog = new CustomDialog(
				aMainShell, pTitle, pText, pWidth, pHeight, true, true);
		vDialog.setImage(aHelpImage);
		vDialog.open();
	}

	protected void showTips(String pTitle, String pText, int pWidth, int pHeight) {
		getEventService().postEvent(new MenuClickEvent("show-tips"));
		CustomDialog vDialog = new CustomDialog(aMainShell, pTitle, pText, pWidth, pHeight, true, true);
		vDialog.setImage(aTipsBigImage);
		vDialog.open();
	}

	/**
	 * Gives the step indicator the captions from the current category class's STEPPER_TEXTS. NONE,
	 * like CAMERA, reaches the last branch.
	 */
	private void updateStepper() {
		String[] vTexts;
		if (aCurrentDeviceType == DeviceType.PHONE_TABLET) {
			vTexts = DevicePhoneTablet.STEPPER_TEXTS;
		} else if (aCurrentDeviceType == DeviceType.TOUCH) {
			vTexts = DeviceTouch.STEPPER_TEXTS;
		} else if (aCurrentDeviceType == DeviceType.HELLO) {
			vTexts = DeviceHello.STEPPER_TEXTS;
		} else if (aCurrentDeviceType == DeviceType.TV) {
			vTexts = DeviceTV.STEPPER_TEXTS;
		} else {
			vTexts = DeviceCamera.STEPPER_TEXTS;
		}
		aStepperProgress.setTexts(vTexts);
	}

	/**
	 * Reads the colour-debug flag from the configuration-scope preference node that SettingsDialog
	 * writes, with false as the default.
	 */
	private void updateDebug() {
		IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(SettingsDialog.PREFERENCES_ID);
		DEBUG_COLORS = vNode.getBoolean(SettingsDialog.PREFERENCES_DEBUG_COLORS, false);
	}

	/**
	 * SWT disposes widgets along with their parents, but not Colour, Font and Image objects. These
	 * are released here, one for each object createResources made.
	 */
	@PreDestroy
	public void preDestroy()
	{
		aNormalFont.dispose();
		aBoldFont.dispose();
		aButtonFont.dispose();
		aImportantFont.dispose();
		aStepperNormalFont.dispose();
		aStepperBoldFont.dispose();
		aSettingsFont.dispose();
		aHelpFont.dispose();

		aCategoryPhoneTabletImage.dispose();
		aCategoryOtherImage.dispose();
		aCategoryTouchImage.dispose();
		aCategoryHelloImage.dispose();
		aCategoryBackImage.dispose();

		aSelectedCategoryPhoneTabletImage.dispose();
		aSelectedCategoryOtherImage.dispose();
		aSelectedCategoryTouchImage.dispose();
		aSelectedCategoryHelloImage.dispose();
		aSelectedCategoryBackImage.dispose();

		aSonyImage.dispose();
		aTipsImage.dispose();
		aTipsBigImage.dispose();
		aHelpImage.dispose();
		aMainHelpImage.dispose();
		aWelcomeImage.dispose();
		aPhoneConnectImage.dispose();
		aHelloConnectImage.dispose();
		aTouchConnectImage.dispose();

		aSettingsImage.dispose();
		aArrowOutImage.dispose();
		aFailImage.dispose();
		aFinishImage.dispose();

		aButtonColor.dispose();
		aDarkerButtonColor.dispose();
		aButtonFocusedColor.dispose();
		aButtonDisabledColor.dispose();
		aLightGrayTextColor.dispose();
		aGrayTextColor.dispose();
		aImportantColor.dispose();
		aSteppersBackgroundColor.dispose();
		aRedRingColor.dispose();
	}

	/**
	 * Builds the credentials page: warning icon, heading, explanation, a confirmation checkbox
	 * that gates Next, and Back/Next buttons. Next waits for any pending login before advancing.
	 */
	public void createCredentials(Composite pComposite)
	{
		aMidCompositeCredentials = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeCredentials.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidCredentialsGridLayout = new GridLayout();
		vMidCredentialsGridLayout.numColumns = 1;
		vMidCredentialsGridLayout.marginLeft = aHorizontalMargin;
		vMidCredentialsGridLayout.marginRight = aHorizontalMargin;
		// Vertical spacing scaled by RepairClientUtils.COEFF_700_VS_600, as elsewhere on this
		// page.
		vMidCredentialsGridLayout.verticalSpacing = (int) Math.round(20 * RepairClientUtils.COEFF_700_VS_600);

		aMidCompositeCredentials.setLayout(vMidCredentialsGridLayout);

		// aMidCompositeCredentials
		Composite vCredentialsContentComposite = new Composite(aMidCompositeCredentials, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vCredentialsContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vCredentialsContentComposite.setLayout(new GridLayout());
		GridData vCredentialsContentGridData = new GridData();
		vCredentialsContentGridData.grabExcessHorizontalSpace = true;
		vCredentialsContentGridData.grabExcessVerticalSpace = true;
		vCredentialsContentGridData.horizontalAlignment = GridData.CENTER;
		vCredentialsContentGridData.verticalAlignment = GridData.CENTER;
		vCredentialsContentGridData.horizontalSpan = 1;
		vCredentialsContentComposite.setLayoutData(vCredentialsContentGridData);

		// vCredentialsContentComposite
		aCredentialsIcon = new Label(vCredentialsContentComposite, SWT.NONE);
		aCredentialsIcon.setImage(aFailImage);
		GridData vCredentialsIconGridData = new GridData();
		vCredentialsIconGridData.verticalAlignment = GridData.CENTER;
		vCredentialsIconGridData.horizontalAlignment = GridData.CENTER;
		aCredentialsIcon.setLayoutData(vCredentialsIconGridData);

		Label vImportantLabel = new Label(vCredentialsContentComposite, SWT.NONE);
		vImportantLabel.setText(Messages.Global_ImportantInformation);
		vImportantLabel.setFont(aImportantFont);
		vImportantLabel.setForeground(aImportantColor);
		GridData vImportantLabelGridData = new GridData();
		vImportantLabelGridData.grabExcessHorizontalSpace = true;
		vImportantLabelGridData.horizontalAlignment = GridData.CENTER;
		vImportantLabelGridData.verticalAlignment = GridData.CENTER;
		vImportantLabelGridData.verticalIndent = aBigMargin;
		vImportantLabel.setLayoutData(vImportantLabelGridData);

		StyledText vCredentialsLabel = new StyledText(vCredentialsContentComposite, SWT.WRAP);
		vCredentialsLabel.setText(Messages.Credentials_Text);
		vCredentialsLabel.setFont(aNormalFont);

		vCredentialsLabel.setEnabled(false);
		vCredentialsLabel.setEditable(false);
		vCredentialsLabel.setLineSpacing(5);
		vCredentialsLabel.setLineAlignment(0, Messages.Credentials_Text.split("\n", -1).length, SWT.CENTER);

		vCredentialsLabel.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vCredentialsLabel.setForeground(aGrayTextColor);
		GridData vCredentialsLabelGridData = new GridData();
		vCredentialsLabelGridData.grabExcessHorizontalSpace = true;
		vCredentialsLabelGridData.horizontalAlignment = GridData.CENTER;
		vCredentialsLabelGridData.verticalAlignment = GridData.CENTER;
		vCredentialsLabelGridData.verticalIndent = aBigMargin;
		vCredentialsLabel.setLayoutData(vCredentialsLabelGridData);

		Composite vCredentialsCheckboxComposite = new Composite(vCredentialsContentComposite, SWT.NONE);
		GridLayout vCredentialsCheckBoxLayout = new GridLayout();
		vCredentialsCheckBoxLayout.horizontalSpacing = 10;
		vCredentialsCheckBoxLayout.numColumns = 2;
		vCredentialsCheckboxComposite.setLayout(vCredentialsCheckBoxLayout);

		aCredentialsCheckbox = new Checkbox(vCredentialsCheckboxComposite,SWT.NONE, 20);
		aCredentialsCheckbox.setCenterColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aCredentialsCheckbox.setCheckColor(aButtonColor);
		aCredentialsCheckbox.setForegroundColor(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		aCredentialsCheckbox.setFont(aBoldFont);

		Label vCredentialsCheckboxText = new Label(vCredentialsCheckboxComposite, SWT.NONE);
		vCredentialsCheckboxText.setText(Messages.Credentials_Confirmation);
		vCredentialsCheckboxText.setFont(aBoldFont);
		vCredentialsCheckboxText.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		// Enables Next only while the box is checked. The custom Button is redrawn explicitly so
		// its enabled state is painted at once.
		aCredentialsCheckbox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				aCredentialsNextButton.setEnabled(aCredentialsCheckbox.getSelection());
				aCredentialsNextButton.redraw();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// A mouse-up on the caption toggles the box through doClick, so the caption works as part
		// of the checkbox and fires the same selection handling.
		vCredentialsCheckboxText.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent event)
			{
				super.mouseUp(event);
				aCredentialsCheckbox.doClick();
			}
		});

		GridData vCredentialsCheckboxCompositeGridData = new GridData();
		vCredentialsCheckboxCompositeGridData.grabExcessHorizontalSpace = true;
		vCredentialsCheckboxCompositeGridData.horizontalAlignment = GridData.CENTER;
		vCredentialsCheckboxCompositeGridData.verticalIndent = aBigMargin;
		vCredentialsCheckboxComposite.setLayoutData(vCredentialsCheckboxCompositeGridData);

		// aMidCompositeCredentials
		Composite vCredentialsCtrlComposite = new Composite(aMidCompositeCredentials, SWT.NONE);

		RowLayout vCredentialsCtrlRowLayout = new RowLayout();
		vCredentialsCtrlRowLayout.spacing = aCtrlRowButtonSpacing;

		vCredentialsCtrlComposite.setLayout(vCredentialsCtrlRowLayout);
		GridData vCredentialsCompGridData = new GridData();
		vCredentialsCompGridData.grabExcessHorizontalSpace = true;
		vCredentialsCompGridData.grabExcessVerticalSpace = true;
		// The navigation buttons sit at the bottom-right of the page.
		vCredentialsCompGridData.horizontalAlignment = GridData.END;
		vCredentialsCompGridData.verticalAlignment = GridData.END;
		
		vCredentialsCtrlComposite.setLayoutData(vCredentialsCompGridData);

		Button vCredentialsBackButton = new Button(vCredentialsCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vCredentialsBackButton.setBackgroundColor(aButtonColor);
		vCredentialsBackButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vCredentialsBackButton.setDisabledColor(aButtonDisabledColor);
		vCredentialsBackButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vCredentialsBackButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vCredentialsBackButton.setFont(aButtonFont);
		vCredentialsBackButton.setText(Messages.Global_NavigationBack);
		vCredentialsBackButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				previousStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		aCredentialsNextButton = new Button(vCredentialsCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		aCredentialsNextButton.setBackgroundColor(aButtonColor);
		aCredentialsNextButton.setSelectedBackgroundColor(aButtonFocusedColor);
		aCredentialsNextButton.setDisabledColor(aButtonDisabledColor);
		aCredentialsNextButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aCredentialsNextButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aCredentialsNextButton.setFont(aButtonFont);
		aCredentialsNextButton.setText(Messages.Global_NavigationNext);
		aCredentialsNextButton.setEnabled(false); // Enabled once the checkbox is selected
		aCredentialsNextButton.addSelectionListener(new SelectionListener()
		{
			// The retry calls widgetSelected with a null event. The body never reads the event, so
			// null is acceptable.
			private final Runnable aRetry = () -> widgetSelected(null);

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Before advancing, this checks again every 100 ms, without blocking the UI
				// thread, until the login listener clears aWaitingForLogin. A retry ends once the
				// credentials page has been left or its Next button disabled.
				if (aCredentialsNextButton.isDisposed() || !aCredentialsNextButton.getEnabled()
						|| aStackLayout.topControl != aMidCompositeCredentials) {
					return;
				}
				if (aWaitingForLogin) {
					// For example, if the login result arrives 250 ms after the click, checks run
					// at 100 and 200 ms while still waiting, and the 300 ms retry advances.
					aDisplay.timerExec(100, aRetry);
					return;
				}
				// Advances exactly one step once no login is pending.
				nextStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		aCredentialsCheckbox.setCursor(vHandCursor);
		vCredentialsCheckboxText.setCursor(vHandCursor);
		vCredentialsBackButton.setCursor(vHandCursor);
		aCredentialsNextButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vCredentialsContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Builds the backup confirmation page. It has the same layout as the credentials page, but its
	 * Next button advances straight away, with no login wait.
	 */
	public void createBackup(Composite pComposite)
	{
		aMidCompositeBackup = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeBackup.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidBackupGridLayout = new GridLayout();
		vMidBackupGridLayout.numColumns = 1;
		vMidBackupGridLayout.marginLeft = aHorizontalMargin;
		vMidBackupGridLayout.marginRight = aHorizontalMargin;
		vMidBackupGridLayout.verticalSpacing = (int) Math.round(20 * RepairClientUtils.COEFF_700_VS_600);
		aMidCompositeBackup.setLayout(vMidBackupGridLayout);

		// aMidCompositeBackup
		Composite vBackupContentComposite = new Composite(aMidCompositeBackup, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vBackupContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vBackupContentComposite.setLayout(new GridLayout());
		GridData vBackupContentGridData = new GridData();
		vBackupContentGridData.grabExcessHorizontalSpace = true;
		vBackupContentGridData.grabExcessVerticalSpace = true;
		vBackupContentGridData.horizontalAlignment = GridData.CENTER;
		vBackupContentGridData.verticalAlignment = GridData.CENTER;
		vBackupContentGridData.horizontalSpan = 1;
		vBackupContentComposite.setLayoutData(vBackupContentGridData);

		// vBackupContentComposite
		aBackupIcon = new Label(vBackupContentComposite, SWT.NONE);
		aBackupIcon.setImage(aFailImage);
		GridData vBackupIconGridData = new GridData();
		vBackupIconGridData.verticalAlignment = GridData.CENTER;
		vBackupIconGridData.horizontalAlignment = GridData.CENTER;
		aBackupIcon.setLayoutData(vBackupIconGridData);

		Label vBackupImportantLabel = new Label(vBackupContentComposite, SWT.NONE);
		vBackupImportantLabel.setText(Messages.Global_ImportantInformation);
		vBackupImportantLabel.setFont(aImportantFont);
		vBackupImportantLabel.setForeground(aImportantColor);
		GridData vBackupImportantLabelGridData = new GridData();
		vBackupImportantLabelGridData.grabExcessHorizontalSpace = true;
		vBackupImportantLabelGridData.horizontalAlignment = GridData.CENTER;
		vBackupImportantLabelGridData.verticalAlignment = GridData.CENTER;
		vBackupImportantLabelGridData.verticalIndent = aBigMargin;
		vBackupImportantLabel.setLayoutData(vBackupImportantLabelGridData);

		StyledText vBackupLabel = new StyledText(vBackupContentComposite, SWT.WRAP);
		vBackupLabel.setText(Messages.Backup_Text);
		vBackupLabel.setFont(aNormalFont);

		vBackupLabel.setEnabled(false);
		vBackupLabel.setEditable(false);
		vBackupLabel.setLineSpacing(5);
		vBackupLabel.setLineAlignment(0, Messages.Backup_Text.split("\n", -1).length, SWT.CENTER);

		vBackupLabel.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vBackupLabel.setForeground(aGrayTextColor);
		GridData vBackupLabelGridData = new GridData();
		vBackupLabelGridData.grabExcessHorizontalSpace = true;
		vBackupLabelGridData.horizontalAlignment = GridData.CENTER;
		vBackupLabelGridData.verticalAlignment = GridData.CENTER;
		vBackupLabelGridData.verticalIndent = aBigMargin;
		vBackupLabel.setLayoutData(vBackupLabelGridData);

		Composite vBackupCheckboxComposite = new Composite(vBackupContentComposite, SWT.NONE);
		GridLayout vBackupCheckBoxLayout = new GridLayout();
		vBackupCheckBoxLayout.horizontalSpacing = 10;
		vBackupCheckBoxLayout.numColumns = 2;
		vBackupCheckboxComposite.setLayout(vBackupCheckBoxLayout);

		aBackupCheckbox = new Checkbox(vBackupCheckboxComposite,SWT.NONE, 20);
		aBackupCheckbox.setCenterColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aBackupCheckbox.setCheckColor(aButtonColor);
		aBackupCheckbox.setForegroundColor(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		aBackupCheckbox.setFont(aBoldFont);

		Label vBackupCheckboxText = new Label(vBackupCheckboxComposite, SWT.NONE);
		vBackupCheckboxText.setText(Messages.Backup_Confirmation);
		vBackupCheckboxText.setFont(aBoldFont);
		vBackupCheckboxText.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		aBackupCheckbox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Next follows the checkbox, so unchecking the box after checking it disables Next
				// again.
				aBackupNextButton.setEnabled(aBackupCheckbox.getSelection());
				aBackupNextButton.redraw();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		vBackupCheckboxText.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent event)
			{
				super.mouseUp(event);
				aBackupCheckbox.doClick();
			}
		});

		GridData vBackupCheckboxCompositeGridData = new GridData();
		vBackupCheckboxCompositeGridData.grabExcessHorizontalSpace = true;
		vBackupCheckboxCompositeGridData.horizontalAlignment = GridData.CENTER;
		vBackupCheckboxCompositeGridData.verticalIndent = aBigMargin;
		vBackupCheckboxComposite.setLayoutData(vBackupCheckboxCompositeGridData);

		// aMidCompositeBackup
		Composite vBackupCtrlComposite = new Composite(aMidCompositeBackup, SWT.NONE);

		RowLayout vBackupCtrlRowLayout = new RowLayout();
		vBackupCtrlRowLayout.spacing = aCtrlRowButtonSpacing;

		vBackupCtrlComposite.setLayout(vBackupCtrlRowLayout);
		GridData vBackupCompGridData = new GridData();
		vBackupCompGridData.grabExcessHorizontalSpace = true;
		vBackupCompGridData.grabExcessVerticalSpace = true;
		vBackupCompGridData.horizontalAlignment = GridData.END;
		vBackupCompGridData.verticalAlignment = GridData.END;
		
		vBackupCtrlComposite.setLayoutData(vBackupCompGridData);

		Button vBackupBackButton = new Button(vBackupCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vBackupBackButton.setBackgroundColor(aButtonColor);
		vBackupBackButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vBackupBackButton.setDisabledColor(aButtonDisabledColor);
		vBackupBackButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vBackupBackButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vBackupBackButton.setFont(aButtonFont);
		vBackupBackButton.setText(Messages.Global_NavigationBack);
		vBackupBackButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				previousStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		aBackupNextButton = new Button(vBackupCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		aBackupNextButton.setBackgroundColor(aButtonColor);
		aBackupNextButton.setSelectedBackgroundColor(aButtonFocusedColor);
		aBackupNextButton.setDisabledColor(aButtonDisabledColor);
		aBackupNextButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aBackupNextButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aBackupNextButton.setFont(aButtonFont);
		aBackupNextButton.setText(Messages.Global_NavigationNext);
		// Disabled until the confirmation checkbox is selected.
		aBackupNextButton.setEnabled(false);
		aBackupNextButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				nextStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		aBackupCheckbox.setCursor(vHandCursor);
		vBackupCheckboxText.setCursor(vHandCursor);
		vBackupBackButton.setCursor(vHandCursor);
		aBackupNextButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vBackupContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Builds the connect page with the caller's image and header, four numbered instructions and a
	 * hint entry on the right. Step 3's text comes from the caller and step 4's from messages. A
	 * control row holds the connection dots and a Back button.
	 */
	public void createConnect(Composite pComposite, String pHeader, Image pImage, String pConnectStep3Text)
	{
		aMidCompositeConnect = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeConnect.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidConnectGridLayout = new GridLayout();
		vMidConnectGridLayout.numColumns = 2;
		vMidConnectGridLayout.marginLeft = aHorizontalMargin;
		vMidConnectGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeConnect.setLayout(vMidConnectGridLayout);

		// aMidCompositeConnect
		Composite vConnectContentComposite = new Composite(aMidCompositeConnect, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vConnectContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		GridLayout vConnectContentGridLayout = new GridLayout();
		vConnectContentGridLayout.numColumns = 2;
		vConnectContentGridLayout.verticalSpacing = (int) Math.round(18 * RepairClientUtils.COEFF_700_VS_600);
		vConnectContentComposite.setLayout(vConnectContentGridLayout);

		GridData vConnectContentGridData = new GridData();
		vConnectContentGridData.grabExcessHorizontalSpace = true;
		vConnectContentGridData.grabExcessVerticalSpace = true;
		vConnectContentGridData.horizontalAlignment = GridData.CENTER;
		vConnectContentGridData.verticalAlignment = GridData.CENTER;
		vConnectContentGridData.horizontalSpan = 1;
		vConnectContentComposite.setLayoutData(vConnectContentGridData);

		// aConnectContentComposite
		aConnectIcon = new Label(vConnectContentComposite, SWT.NONE);

		// Each category supplies its own connection image, which is why the image is a parameter.
		aConnectIcon.setImage(pImage);
		GridData vConnectIconGridData = new GridData();
		vConnectIconGridData.grabExcessHorizontalSpace = true;
		vConnectIconGridData.verticalAlignment = GridData.CENTER;
		vConnectIconGridData.horizontalAlignment = GridData.CENTER;
		vConnectIconGridData.horizontalSpan = 2;
		aConnectIcon.setLayoutData(vConnectIconGridData);

		Label vPhoneConnectHeaderLabel = new Label(vConnectContentComposite, SWT.NONE);
		vPhoneConnectHeaderLabel.setText(pHeader);
		vPhoneConnectHeaderLabel.setFont(aImportantFont);
		vPhoneConnectHeaderLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vPhoneConnecHeaderLabelGridData = new GridData();
		vPhoneConnecHeaderLabelGridData.grabExcessHorizontalSpace = true;
		vPhoneConnecHeaderLabelGridData.horizontalAlignment = GridData.CENTER;
		vPhoneConnecHeaderLabelGridData.horizontalSpan = 2;
		vPhoneConnecHeaderLabelGridData.verticalIndent = aBigMargin;
		vPhoneConnectHeaderLabel.setLayoutData(vPhoneConnecHeaderLabelGridData);

		NumberIcon vNumberIcon1 = new NumberIcon(vConnectContentComposite, SWT.NONE, 24);
		vNumberIcon1.setCenterColor(aButtonColor);
		vNumberIcon1.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vNumberIcon1.setFont(aStepperNormalFont);
		vNumberIcon1.setText("1");

		aPhoneConnectLabel1 = new StyledText(vConnectContentComposite, SWT.WRAP);
		aPhoneConnectLabel1.setEnabled(false);
		aPhoneConnectLabel1.setEditable(false);
		aPhoneConnectLabel1.setText(Messages.Connect_String1);
		aPhoneConnectLabel1.setFont(aNormalFont);
		aPhoneConnectLabel1.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aPhoneConnectLabel1.setForeground(aGrayTextColor);
		GridData vPhoneConnectLabelGridData1 = new GridData();
		vPhoneConnectLabelGridData1.grabExcessHorizontalSpace = true;
		vPhoneConnectLabelGridData1.horizontalAlignment = GridData.BEGINNING;
		// aSmallMargin is 0, so step 1 has no extra indent.
		vPhoneConnectLabelGridData1.verticalIndent = aSmallMargin;
		aPhoneConnectLabel1.setLayoutData(vPhoneConnectLabelGridData1);

		NumberIcon vNumberIcon2 = new NumberIcon(vConnectContentComposite, SWT.NONE, 24);
		vNumberIcon2.setCenterColor(aButtonColor);
		vNumberIcon2.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vNumberIcon2.setFont(aStepperNormalFont);
		vNumberIcon2.setText("2");

		StyledText vPhoneConnectLabel2 = new StyledText(vConnectContentComposite, SWT.WRAP);
		vPhoneConnectLabel2.setEnabled(false);
		vPhoneConnectLabel2.setEditable(false);
		vPhoneConnectLabel2.setText(Messages.Connect_String2);
		vPhoneConnectLabel2.setFont(aNormalFont);
		vPhoneConnectLabel2.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));

		GridData vPhoneConnectLabelGridData2 = new GridData();
		vPhoneConnectLabel2.setForeground(aGrayTextColor);
		vPhoneConnectLabelGridData2.grabExcessHorizontalSpace = true;
		vPhoneConnectLabelGridData2.horizontalAlignment = GridData.BEGINNING;
		vPhoneConnectLabel2.setLayoutData(vPhoneConnectLabelGridData2);

		NumberIcon vNumberIcon3 = new NumberIcon(vConnectContentComposite, SWT.NONE, 24);
		vNumberIcon3.setCenterColor(aButtonColor);
		vNumberIcon3.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vNumberIcon3.setFont(aStepperNormalFont);
		vNumberIcon3.setText("3");

		StyledText vPhoneConnectLabel3 = new StyledText(vConnectContentComposite, SWT.WRAP);
		vPhoneConnectLabel3.setEnabled(false);
		vPhoneConnectLabel3.setEditable(false);
		vPhoneConnectLabel3.setFont(aNormalFont);
		vPhoneConnectLabel3.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vPhoneConnectLabel3.setForeground(aGrayTextColor);
		GridData vPhoneConnectLabelGridData3 = new GridData();
		vPhoneConnectLabelGridData3.grabExcessHorizontalSpace = true;
		vPhoneConnectLabelGridData3.horizontalAlignment = GridData.BEGINNING;
		vPhoneConnectLabel3.setLayoutData(vPhoneConnectLabelGridData3);

		// Set the styled step text
		RepairClientUtils.handleStyle(vPhoneConnectLabel3, pConnectStep3Text);

		NumberIcon vNumberIcon4 = new NumberIcon(vConnectContentComposite, SWT.NONE, 24);
		vNumberIcon4.setCenterColor(aButtonColor);
		vNumberIcon4.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vNumberIcon4.setFont(aStepperNormalFont);
		vNumberIcon4.setText("4");

		StyledText vPhoneConnectLabel4 = new StyledText(vConnectContentComposite, SWT.WRAP);
		vPhoneConnectLabel4.setEnabled(false);
		vPhoneConnectLabel4.setEditable(false);
		vPhoneConnectLabel4.setFont(aNormalFont);
		vPhoneConnectLabel4.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vPhoneConnectLabel4.setForeground(aGrayTextColor);
		GridData vPhoneConnectLabelGridData4 = new GridData();
		vPhoneConnectLabelGridData4.grabExcessHorizontalSpace = true;
		vPhoneConnectLabelGridData4.horizontalAlignment = GridData.BEGINNING;
		vPhoneConnectLabel4.setLayoutData(vPhoneConnectLabelGridData4);

		// Set the styled step text
		RepairClientUtils.handleStyle(vPhoneConnectLabel4, Messages.Connect_String4);

		Composite vHelpIconComposite = new Composite(aMidCompositeConnect, SWT.NONE);
		GridLayout vHelpIconCompositeGridLayout = new GridLayout();
		vHelpIconCompositeGridLayout.marginLeft = 0;
		vHelpIconCompositeGridLayout.marginRight = 0;
		vHelpIconCompositeGridLayout.marginWidth = 0;
		vHelpIconCompositeGridLayout.verticalSpacing = (int) Math.round(3 * RepairClientUtils.COEFF_700_VS_600);
		vHelpIconComposite.setLayout(vHelpIconCompositeGridLayout);

		// Starts as FILL/FILL with vertical grab; the lines below then change the alignments to
		// end-aligned horizontally and top-aligned vertically, with at least 50 px width.
		GridData vHelpIconCompositeGridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		vHelpIconCompositeGridData.horizontalAlignment = GridData.END;
		vHelpIconCompositeGridData.verticalAlignment = SWT.BEGINNING;
		vHelpIconCompositeGridData.horizontalSpan = 1;
		vHelpIconCompositeGridData.minimumWidth = 50;
		vHelpIconComposite.setLayoutData(vHelpIconCompositeGridData);

		if (DEBUG_COLORS)
		{
			vHelpIconComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		aConnectHelpIcon = new Label(vHelpIconComposite, SWT.NONE);
		aConnectHelpIcon.setImage(aTipsImage);
		GridData vHelpIconGridData = new GridData();
		vHelpIconGridData.horizontalAlignment = GridData.CENTER;
		vHelpIconGridData.verticalAlignment = SWT.BEGINNING;
		aConnectHelpIcon.setLayoutData(vHelpIconGridData);

		if (DEBUG_COLORS)
		{
			aConnectHelpIcon.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		}

		// A mouse-down anywhere on the hint entry opens the connect tips in a 467 by 510 dialog.
		MouseListener vMouseListener = new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				showTips(Messages.Global_Hint, Messages.Connect_Help, 467, 510);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		};

		Label vHelpIconLabel = new Label(vHelpIconComposite, SWT.NONE);
		vHelpIconLabel.setText(Messages.Global_Hint);
		vHelpIconLabel.setFont(aHelpFont);
		vHelpIconLabel.setForeground(aButtonColor);
		aConnectHelpIcon.addMouseListener(vMouseListener);
		vHelpIconLabel.addMouseListener(vMouseListener);
		vHelpIconComposite.addMouseListener(vMouseListener);

		GridData vHelpIconLabelGridData = new GridData();
		vHelpIconLabelGridData.horizontalAlignment = GridData.CENTER;
		vHelpIconLabelGridData.verticalAlignment = GridData.END;
		vHelpIconLabel.setLayoutData(vHelpIconLabelGridData);

		// aMidCompositeConnect
		Composite vConnectCtrlComposite = new Composite(aMidCompositeConnect, SWT.NONE);

		vConnectCtrlComposite.setLayout(new RowLayout());
		GridData vConnectCtrlGridData = new GridData();
		vConnectCtrlGridData.grabExcessHorizontalSpace = true;
		vConnectCtrlGridData.grabExcessVerticalSpace = true;
		vConnectCtrlGridData.horizontalAlignment = GridData.END;
		vConnectCtrlGridData.verticalAlignment = GridData.END;
		vConnectCtrlGridData.horizontalSpan = 3;

		vConnectCtrlComposite.setLayoutData(vConnectCtrlGridData);

		// Double buffering is requested for the dots, which redraw at the blink rate.
		aConnectDots = new Dots(vConnectCtrlComposite, SWT.DOUBLE_BUFFERED, aButtonMarginX, aButtonMarginY, aBlinkRate);
		aConnectDots.setBackgroundColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aConnectDots.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		aConnectDots.setDisabledColor(aButtonDisabledColor);
		aConnectDots.setTextColor(aDisplay.getSystemColor(SWT.COLOR_GRAY));
		aConnectDots.setReferenceFont(aButtonFont);
		// Dot size handed to the Dots widget.
		aConnectDots.setDotSize(1);

		Button vConnectBackButton = new Button(vConnectCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vConnectBackButton.setBackgroundColor(aButtonColor);
		vConnectBackButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vConnectBackButton.setDisabledColor(aButtonDisabledColor);
		vConnectBackButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vConnectBackButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vConnectBackButton.setFont(aButtonFont);
		vConnectBackButton.setText(Messages.Global_NavigationBack);
		vConnectBackButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				previousStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		vConnectBackButton.setCursor(vHandCursor);
		aConnectHelpIcon.setCursor(vHandCursor);
		vHelpIconLabel.setCursor(vHandCursor);
		vHelpIconComposite.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vConnectContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Highlights the first instruction by connection count. 0 gives normal grey text and black
	 * dots; any other value, including a negative one, gives bold accent text and accent dots. The
	 * work runs through asyncExec, so it can be called from any thread, but the connect page must
	 * already exist.
	 */
	public void updateConnections(int pConnections)
	{
		if (aPhoneConnectLabel1 != null && !aPhoneConnectLabel1.isDisposed())
		{
			aDisplay.asyncExec(()->
			{
				if (pConnections == 0)
				{
					aPhoneConnectLabel1.setFont(aNormalFont);
					aPhoneConnectLabel1.setForeground(aGrayTextColor);
					aConnectDots.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_BLACK));
				}
				else
				{
					aPhoneConnectLabel1.setFont(aBoldFont);
					aPhoneConnectLabel1.setForeground(aImportantColor);
					aConnectDots.setSelectedColor(aImportantColor);
				}

				// Relayout and repack because the switch between normal and bold text changes the
				// label's size.
				aPhoneConnectLabel1.requestLayout();
				aPhoneConnectLabel1.pack();
				aConnectDots.update();
				aConnectDots.layout();
				aMidCompositeConnect.update();
				aMidCompositeConnect.layout();
			});
		}
	}

	/**
	 * Asynchronously resets the dots to black, as a zero-connection update does, and lays out the
	 * connect page again.
	 */
	public void setIdentifying(boolean pValue)
	{
		aDisplay.asyncExec(()->
		{
			aConnectDots.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_BLACK));
			aConnectDots.update();
			aConnectDots.layout();
			aMidCompositeConnect.update();
			aMidCompositeConnect.layout();
		});
	}

	/**
	 * Builds the device information page from the caller's image. It has a heading, a three-row
	 * model/current/new software table, a status line and Back/Next buttons. updateDeviceInfo
	 * fills the table and decides whether Next is enabled.
	 */
	public void createRepair(Composite pComposite, Image aImage)
	{
		aMidCompositeRepair = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeRepair.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidRepairGridLayout = new GridLayout();
		vMidRepairGridLayout.numColumns = 2;
		vMidRepairGridLayout.marginLeft = aHorizontalMargin;
		vMidRepairGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeRepair.setLayout(vMidRepairGridLayout);

		// aMidCompositeRepair
		Composite vRepairContentComposite = new Composite(aMidCompositeRepair, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vRepairContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vRepairContentComposite.setLayout(new GridLayout());
		GridData vRepairContentGridData = new GridData();
		vRepairContentGridData.grabExcessHorizontalSpace = true;
		vRepairContentGridData.grabExcessVerticalSpace = true;
		vRepairContentGridData.horizontalAlignment = GridData.CENTER;
		vRepairContentGridData.verticalAlignment = GridData.CENTER;
		vRepairContentGridData.horizontalSpan = 1;
		vRepairContentComposite.setLayoutData(vRepairContentGridData);

		// aRepairContentComposite
		aRepairIcon = new Label(vRepairContentComposite, SWT.NONE);
		aRepairIcon.setImage(aImage);
		GridData vRepairIconGridData = new GridData();
		vRepairIconGridData.grabExcessHorizontalSpace = true;
		vRepairIconGridData.verticalAlignment = GridData.CENTER;
		vRepairIconGridData.horizontalAlignment = GridData.CENTER;
		aRepairIcon.setLayoutData(vRepairIconGridData);

		Label vDeviceInfoHeaderLabel = new Label(vRepairContentComposite, SWT.CENTER);
		vDeviceInfoHeaderLabel.setText(Messages.DeviceStatus_DeviceInformation);
		vDeviceInfoHeaderLabel.setFont(aImportantFont);
		vDeviceInfoHeaderLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vDeviceInfoHeaderLabelGridData = new GridData();
		vDeviceInfoHeaderLabelGridData.grabExcessHorizontalSpace = true;
		vDeviceInfoHeaderLabelGridData.horizontalAlignment = GridData.CENTER;
		vDeviceInfoHeaderLabelGridData.verticalIndent = (int) Math.round(24 * RepairClientUtils.COEFF_700_VS_600);
		vDeviceInfoHeaderLabel.setLayoutData(vDeviceInfoHeaderLabelGridData);

		aDeviceInfoTableComposite = new Composite(vRepairContentComposite, SWT.NONE);
		GridLayout vDeviceInfoTableGridLayout = new GridLayout();
		vDeviceInfoTableGridLayout.numColumns = 2;
		aDeviceInfoTableComposite.setLayout(vDeviceInfoTableGridLayout);

		GridData vDeviceInfoTableGridData = new GridData();
		vDeviceInfoTableGridData.grabExcessHorizontalSpace = true;
		vDeviceInfoTableGridData.horizontalAlignment = GridData.CENTER;
		vDeviceInfoTableGridData.verticalIndent = aBigMargin;
		aDeviceInfoTableComposite.setLayoutData(vDeviceInfoTableGridData);

		//---------------------------------------------------

		if (RepairClientUtils.isRtlLanguage()) {

			// For right-to-left languages each row is created value first, then caption; the other
			// branch creates the caption first. In both branches the value labels start empty.
			aModelValueLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			aModelValueLabel.setText("");
			aModelValueLabel.setFont(aNormalFont);
			aModelValueLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			Label vModelLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			vModelLabel.setText(Messages.DeviceStatus_Model);
			vModelLabel.setFont(aBoldFont);
			vModelLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			aCurrentVersionValueLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			aCurrentVersionValueLabel.setText("");
			aCurrentVersionValueLabel.setFont(aNormalFont);
			aCurrentVersionValueLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			Label vCurrentVersionLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			vCurrentVersionLabel.setText(Messages.DeviceStatus_CurrentSoftware);
			vCurrentVersionLabel.setFont(aBoldFont);
			vCurrentVersionLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			aUpdateVersionValueLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			aUpdateVersionValueLabel.setText("");
			aUpdateVersionValueLabel.setFont(aNormalFont);
			aUpdateVersionValueLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			Label vUpdateVersionLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			vUpdateVersionLabel.setText(Messages.DeviceStatus_NewSoftware);
			vUpdateVersionLabel.setFont(aBoldFont);
			vUpdateVersionLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

		} else {

			Label vModelLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			vModelLabel.setText(Messages.DeviceStatus_Model);
			vModelLabel.setFont(aBoldFont);
			vModelLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			aModelValueLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			aModelValueLabel.setText("");
			aModelValueLabel.setFont(aNormalFont);
			aModelValueLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			Label vCurrentVersionLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			vCurrentVersionLabel.setText(Messages.DeviceStatus_CurrentSoftware);
			vCurrentVersionLabel.setFont(aBoldFont);
			vCurrentVersionLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			aCurrentVersionValueLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			aCurrentVersionValueLabel.setText("");
			aCurrentVersionValueLabel.setFont(aNormalFont);
			aCurrentVersionValueLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			Label vUpdateVersionLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			vUpdateVersionLabel.setText(Messages.DeviceStatus_NewSoftware);
			vUpdateVersionLabel.setFont(aBoldFont);
			vUpdateVersionLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

			aUpdateVersionValueLabel = new Label(aDeviceInfoTableComposite, SWT.LEFT);
			aUpdateVersionValueLabel.setText("");
			aUpdateVersionValueLabel.setFont(aNormalFont);
			aUpdateVersionValueLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

		}

		//---------------------------------------------------

		aRepairLabel = new Label(vRepairContentComposite, SWT.WRAP);
		aRepairLabel.setText(Messages.DeviceStatus_Repair);

		aRepairLabel.setFont(aNormalFont);
		aRepairLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vRepairLabelGridData = new GridData();
		vRepairLabelGridData.horizontalAlignment = SWT.BEGINNING;
		vRepairLabelGridData.verticalAlignment = GridData.CENTER;
		vRepairLabelGridData.grabExcessHorizontalSpace = true;
		// The repair status line sits 32 scaled pixels below the table.
		vRepairLabelGridData.verticalIndent = (int) Math.round(32 * RepairClientUtils.COEFF_700_VS_600);
		aRepairLabel.setLayoutData(vRepairLabelGridData);

		// aMidCompositeRepair
		Composite vRepairCtrlComposite = new Composite(aMidCompositeRepair, SWT.NONE);

		RowLayout vRepairCtrlCompositeRowLayout = new RowLayout();
		vRepairCtrlCompositeRowLayout.spacing = aCtrlRowButtonSpacing;

		vRepairCtrlComposite.setLayout(vRepairCtrlCompositeRowLayout);
		GridData vbCompGridData = new GridData();
		vbCompGridData.grabExcessHorizontalSpace = true;
		vbCompGridData.horizontalAlignment = GridData.END;
		vbCompGridData.verticalAlignment = GridData.END;
		vbCompGridData.horizontalSpan = 2;
		vRepairCtrlComposite.setLayoutData(vbCompGridData);

		Button vRepairBackButton = new Button(vRepairCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vRepairBackButton.setBackgroundColor(aButtonColor);
		vRepairBackButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vRepairBackButton.setDisabledColor(aButtonDisabledColor);
		vRepairBackButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vRepairBackButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vRepairBackButton.setFont(aButtonFont);
		vRepairBackButton.setText(Messages.Global_NavigationBack);
		vRepairBackButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				previousStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// Enabled by default. updateDeviceInfo disables it when no update version is given.
		aRepairNextButton = new Button(vRepairCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		aRepairNextButton.setBackgroundColor(aButtonColor);
		aRepairNextButton.setSelectedBackgroundColor(aButtonFocusedColor);
		aRepairNextButton.setDisabledColor(aButtonDisabledColor);
		aRepairNextButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aRepairNextButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aRepairNextButton.setFont(aButtonFont);
		aRepairNextButton.setText(Messages.Global_NavigationNext);

		aRepairNextButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				nextStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		vRepairBackButton.setCursor(vHandCursor);
		aRepairNextButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vRepairContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Fills the device table. It must be called on the UI thread after createRepair. An empty
	 * pUpdateVersion means nothing is available: the no-updates text is shown, Next is disabled
	 * and, for non-commercial devices, a message appears. Any other value enables repair.
	 * pUpdateVersion must not be null.
	 */
	public void updateDeviceInfo(String pModel, String pCurrentVersion, String pUpdateVersion, boolean vCommercial)
	{
		// Only the model label is checked for disposal; the other table widgets belong to the same
		// page and are disposed with it.
		if (!aModelValueLabel.isDisposed())
		{
			aModelValueLabel.setText(pModel);
			aCurrentVersionValueLabel.setText(pCurrentVersion);
			if (pUpdateVersion.isEmpty()) {
				aUpdateVersionValueLabel.setText(Messages.Repair_NoUpdates);
				aRepairLabel.setText(Messages.DeviceStatus_NoSoftware);
				aRepairNextButton.setEnabled(false);
				if (!vCommercial) {
					RCMessageDialog.showMessage(
							aDisplay,
							Messages.Repair_NonCommercial_Device,
							false);
				}
			} else {
				aUpdateVersionValueLabel.setText(pUpdateVersion);
				aRepairLabel.setText(Messages.DeviceStatus_Repair);
				aRepairNextButton.setEnabled(true);
			}
			aDeviceInfoTableComposite.requestLayout();
			// pack resizes the table to the new text widths.
			aDeviceInfoTableComposite.pack();
		}
	}

	/**
	 * Builds the repairing page. It shows a download bar and a repair bar with captions, a
	 * do-not-disconnect warning and a Cancel button that posts CancelDownloadEvent. nextStep later
	 * sizes the bars to their composites.
	 */
	public void createRepairing(Composite pComposite)
	{
		aMidCompositeRepairing = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeRepairing.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidRepairingGridLayout = new GridLayout();
		vMidRepairingGridLayout.numColumns = 1;
		vMidRepairingGridLayout.marginLeft = aHorizontalMargin;
		vMidRepairingGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeRepairing.setLayout(vMidRepairingGridLayout);

		// aMidCompositeRepairing
		Composite vRepairingContentComposite = new Composite(aMidCompositeRepairing, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vRepairingContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vRepairingContentComposite.setLayout(new GridLayout());
		GridData vRepairingContentGridData = new GridData();
		vRepairingContentGridData.grabExcessHorizontalSpace = true;
		vRepairingContentGridData.grabExcessVerticalSpace = true;
		vRepairingContentGridData.horizontalAlignment = GridData.CENTER;
		vRepairingContentGridData.verticalAlignment = GridData.CENTER;
		vRepairingContentGridData.horizontalSpan = 1;
		vRepairingContentComposite.setLayoutData(vRepairingContentGridData);

		// aRepairingContentComposite
		Composite vProgressesComposite = new Composite(vRepairingContentComposite, SWT.NONE);

		GridLayout vProgressesGridLayout = new GridLayout();
		vProgressesGridLayout.numColumns = 1;
		vProgressesGridLayout.marginLeft = aHorizontalMargin;
		vProgressesGridLayout.marginRight = aHorizontalMargin;
		vProgressesGridLayout.verticalSpacing = (int) Math.round(30 * RepairClientUtils.COEFF_700_VS_600);
		vProgressesComposite.setLayout(vProgressesGridLayout);

		GridData vProgressesGridData = new GridData();
		vProgressesGridData.grabExcessHorizontalSpace = true;
		vProgressesGridData.grabExcessVerticalSpace = true;
		vProgressesGridData.verticalAlignment = GridData.CENTER;
		vProgressesGridData.horizontalAlignment = GridData.CENTER;
		vProgressesComposite.setLayoutData(vProgressesGridData);

		Composite vDownloadContentComposite = new Composite(vProgressesComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vDownloadContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_MAGENTA));
		}

		vDownloadContentComposite.setLayout(new GridLayout());
		GridData vDownloadContentGridData = new GridData();
		vDownloadContentGridData.grabExcessHorizontalSpace = true;
		vDownloadContentGridData.grabExcessVerticalSpace = true;
		vDownloadContentGridData.horizontalAlignment = GridData.CENTER;
		vDownloadContentGridData.verticalAlignment = GridData.CENTER;
		vDownloadContentGridData.horizontalSpan = 1;
		vDownloadContentComposite.setLayoutData(vDownloadContentGridData);

		// Layout data for the download caption, created here and attached to that caption once it
		// is built below.
		GridData vDownloadLabelGridData = new GridData();
		vDownloadLabelGridData.grabExcessHorizontalSpace = true;
		vDownloadLabelGridData.horizontalAlignment = GridData.BEGINNING;
		vDownloadLabelGridData.grabExcessVerticalSpace = true;

		Composite vRepairProgressContentComposite = new Composite(vProgressesComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vRepairProgressContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_MAGENTA));
		}

		vRepairProgressContentComposite.setLayout(new GridLayout());
		GridData vRepairProgressContentGridData = new GridData();
		vRepairProgressContentGridData.grabExcessHorizontalSpace = true;
		vRepairProgressContentGridData.grabExcessVerticalSpace = true;
		vRepairProgressContentGridData.horizontalAlignment = GridData.CENTER;
		vRepairProgressContentGridData.verticalAlignment = GridData.CENTER;
		vRepairProgressContentGridData.horizontalSpan = 1;
		vRepairProgressContentComposite.setLayoutData(vRepairProgressContentGridData);

		// vDownloadContentComposite
		Label vDownloadLabel = new Label(vDownloadContentComposite, SWT.NONE);
		vDownloadLabel.setText(Messages.Repair_Downloading);
		vDownloadLabel.setFont(aNormalFont);
		vDownloadLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		vDownloadLabel.setLayoutData(vDownloadLabelGridData);

		// vRepairProgressContentComposite
		// Truncateable label
		aRepairingLabel = new TruncateableLabel(
				vRepairProgressContentComposite,
				SWT.NONE,
				aProgressBarWidthMin,
				aProgressBarWidthMax);
		// The width hint is read while the finalizing text is set, and only then does the label
		// switch to the repairing text. Both progress composites use that hint as their width.
		aRepairingLabel.setText(Messages.Repair_Finalizing);
		aRepairingLabel.setFont(aNormalFont);
		aRepairingLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		// Show the full text as tool tip while finalizing
		aRepairingLabel.addListener(SWT.MouseEnter, e -> {
			// The full finalizing text is offered as a tooltip only while the label is truncated
			// and the repair bar is in its finalizing state.
			if (aRepairingLabel.isTruncated() && aRepairProgress.isFinalizing()) {
				aDisplay.asyncExec(() -> aRepairingLabel.setToolTipText(Messages.Repair_Finalizing));
			}
		});
		int vRepairingLabelWidthHint = aRepairingLabel.getLabelWidthHint();
		aRepairingLabel.setText(Messages.Repair_Repairing);

		GridData vRepairingLabelGridData = new GridData();
		vRepairingLabelGridData.grabExcessHorizontalSpace = true;
		vRepairingLabelGridData.horizontalAlignment = GridData.BEGINNING;
		vRepairingLabelGridData.grabExcessVerticalSpace = true;
		aRepairingLabel.setLayoutData(vRepairingLabelGridData);

		aDownloadProgressComposite = new Composite(vDownloadContentComposite, SWT.NONE);
		GridLayout vDownloadProgressCompositeGridLayout = new GridLayout();
		vDownloadProgressCompositeGridLayout.marginWidth = 0;
		vDownloadProgressCompositeGridLayout.marginHeight = 0;
		aDownloadProgressComposite.setLayout(vDownloadProgressCompositeGridLayout);
		GridData vDownloadProgressCompositeGridData = new GridData();
		vDownloadProgressCompositeGridData.widthHint = vRepairingLabelWidthHint;
		// Bar height scaled by RepairClientUtils.COEFF_700_VS_600. If the coefficient were 1.5, 22
		// would become 33 pixels.
		vDownloadProgressCompositeGridData.heightHint = (int) Math.round(aProgressBarHeight * RepairClientUtils.COEFF_700_VS_600);
		aDownloadProgressComposite.setLayoutData(vDownloadProgressCompositeGridData);

		aRepairProgressComposite = new Composite(vRepairProgressContentComposite, SWT.NONE);
		GridLayout vRepairProgressCompositeGridLayout = new GridLayout();
		vRepairProgressCompositeGridLayout.marginWidth = 0;
		vRepairProgressCompositeGridLayout.marginHeight = 0;
		aRepairProgressComposite.setLayout(vRepairProgressCompositeGridLayout);
		GridData vRepairProgressCompositeGridData = new GridData();
		vRepairProgressCompositeGridData.widthHint = vRepairingLabelWidthHint;
		vRepairProgressCompositeGridData.heightHint = (int) Math.round(aProgressBarHeight * RepairClientUtils.COEFF_700_VS_600);
		aRepairProgressComposite.setLayoutData(vRepairProgressCompositeGridData);

		// Both bars run from 0 to 100 and start empty.
		aDownloadProgress = new ProgressBar(aDownloadProgressComposite, SWT.NONE);
		aDownloadProgress.setMinimum(0);
		aDownloadProgress.setMaximum(100);
		aDownloadProgress.setSelection(0);

		aDownloadProgress.setBackgroundColor(aDisplay.getSystemColor(SWT.COLOR_GRAY));
		aDownloadProgress.setProgressStartColor(aDarkerButtonColor);
		aDownloadProgress.setProgressEndColor(aButtonColor);
		aDownloadProgress.setFontColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aDownloadProgress.setFont(aStepperBoldFont);

		GridData vDownloadGridData = new GridData();
		vDownloadGridData.grabExcessVerticalSpace = true;
		vDownloadGridData.verticalAlignment = GridData.CENTER;
		aDownloadProgress.setLayoutData(vDownloadGridData);

		aRepairProgress = new ProgressBar(aRepairProgressComposite, SWT.NONE);
		aRepairProgress.setMinimum(0);
		aRepairProgress.setMaximum(100);
		aRepairProgress.setSelection(0);

		aRepairProgress.setBackgroundColor(aDisplay.getSystemColor(SWT.COLOR_GRAY));
		aRepairProgress.setProgressStartColor(aDarkerButtonColor);
		aRepairProgress.setProgressEndColor(aButtonColor);
		aRepairProgress.setFontColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aRepairProgress.setFont(aStepperBoldFont);

		aRepairProgressComposite.setLayoutData(vRepairProgressCompositeGridData);

		GridData vRepairGridData = new GridData();
		vRepairGridData.grabExcessVerticalSpace = true;
		vRepairGridData.verticalAlignment = GridData.CENTER;
		aRepairProgress.setLayoutData(vRepairGridData);

		Label vNoDisconnectLabel = new Label(vRepairingContentComposite, SWT.NONE);
		vNoDisconnectLabel.setText(Messages.Repair_NoDisconnect);
		vNoDisconnectLabel.setFont(aImportantFont);

		GridData vNoDisconnectGridData = new GridData();
		vNoDisconnectGridData.grabExcessHorizontalSpace = true;
		vNoDisconnectGridData.horizontalAlignment = GridData.CENTER;
		vNoDisconnectGridData.verticalIndent = (int) Math.round(36 * RepairClientUtils.COEFF_700_VS_600);
		vNoDisconnectLabel.setLayoutData(vNoDisconnectGridData);
		vNoDisconnectLabel.setForeground(aImportantColor);

		// aMidCompositeRepairing
		Composite vRepairingCtrlComposite = new Composite(aMidCompositeRepairing, SWT.NONE);

		vRepairingCtrlComposite.setLayout(new RowLayout());
		GridData vRepairingCtrlGridData = new GridData();
		vRepairingCtrlGridData.grabExcessHorizontalSpace = true;
		vRepairingCtrlGridData.horizontalAlignment = GridData.END;
		vRepairingCtrlGridData.verticalAlignment = GridData.END;
		vRepairingCtrlGridData.horizontalSpan = 2;
		vRepairingCtrlComposite.setLayoutData(vRepairingCtrlGridData);

		aRepairingBackButton = new Button(vRepairingCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		aRepairingBackButton.setBackgroundColor(aButtonColor);
		aRepairingBackButton.setSelectedBackgroundColor(aButtonFocusedColor);
		aRepairingBackButton.setDisabledColor(aButtonDisabledColor);
		aRepairingBackButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aRepairingBackButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		aRepairingBackButton.setFont(aButtonFont);
		aRepairingBackButton.setText(Messages.Global_NavigationCancel);
		aRepairingBackButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The Cancel button only posts the event; the download is stopped wherever the
				// event is handled.
				getEventService().postEvent(new CancelDownloadEvent()); 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		aRepairingBackButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vRepairingContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Builds the finish page: success icon, message, a Home button that advances one step and an
	 * Exit button that ends the process.
	 */
	public void createFinish(Composite pComposite)
	{
		aMidCompositeFinish = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeFinish.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidFinishGridLayout = new GridLayout();
		vMidFinishGridLayout.numColumns = 1;
		vMidFinishGridLayout.marginLeft = aHorizontalMargin;
		vMidFinishGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeFinish.setLayout(vMidFinishGridLayout);

		// aMidCompositeFinish
		Composite vFinishContentComposite = new Composite(aMidCompositeFinish, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vFinishContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vFinishContentComposite.setLayout(new GridLayout());
		GridData vFinishContentGridData = new GridData();
		vFinishContentGridData.grabExcessHorizontalSpace = true;
		vFinishContentGridData.grabExcessVerticalSpace = true;
		vFinishContentGridData.horizontalAlignment = GridData.CENTER;
		vFinishContentGridData.verticalAlignment = GridData.CENTER;
		vFinishContentGridData.horizontalSpan = 1;
		vFinishContentComposite.setLayoutData(vFinishContentGridData);

		// vFinishContentComposite
		aFinishIcon = new Label(vFinishContentComposite, SWT.NONE);
		aFinishIcon.setImage(aFinishImage);
		GridData vFinishIconGridData = new GridData();
		vFinishIconGridData.verticalAlignment = GridData.CENTER;
		vFinishIconGridData.horizontalAlignment = GridData.CENTER;
		aFinishIcon.setLayoutData(vFinishIconGridData);

		Label vFinishLabel = new Label(vFinishContentComposite, SWT.CENTER | SWT.WRAP);
		vFinishLabel.setText(Messages.Repair_Finished);
		vFinishLabel.setFont(aNormalFont);
		vFinishLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vFinishLabelGridData = new GridData();
		vFinishLabelGridData.grabExcessHorizontalSpace = true;
		vFinishLabelGridData.grabExcessVerticalSpace = true;
		vFinishLabelGridData.horizontalAlignment = GridData.CENTER;
		vFinishLabelGridData.verticalAlignment = GridData.CENTER;
		vFinishLabelGridData.verticalIndent = (int) Math.round(24 * RepairClientUtils.COEFF_700_VS_600);
		vFinishLabel.setLayoutData(vFinishLabelGridData);

		// aMidCompositeFinish
		Composite vFinishCtrlComposite = new Composite(aMidCompositeFinish, SWT.NONE);

		RowLayout vFinishCtrlRowLayout = new RowLayout();
		vFinishCtrlRowLayout.spacing = aCtrlRowButtonSpacing;

		vFinishCtrlComposite.setLayout(vFinishCtrlRowLayout);
		GridData vfCompGridData = new GridData();
		vfCompGridData.grabExcessHorizontalSpace = true;
		vfCompGridData.horizontalAlignment = GridData.END;
		vfCompGridData.verticalAlignment = GridData.END;
		vfCompGridData.horizontalSpan = 2;
		vFinishCtrlComposite.setLayoutData(vfCompGridData);

		Button vHomeButton = new Button(vFinishCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vHomeButton.setBackgroundColor(aButtonColor);
		vHomeButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vHomeButton.setDisabledColor(aButtonDisabledColor);
		vHomeButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vHomeButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vHomeButton.setFont(aButtonFont);
		vHomeButton.setText(Messages.DeviceType_Home);
		vHomeButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Home advances one step. Which page that shows is up to the category's nextStep
				// handling.
				nextStep();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Button vFinishButton = new Button(vFinishCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vFinishButton.setBackgroundColor(aButtonColor);
		vFinishButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vFinishButton.setDisabledColor(aButtonDisabledColor);
		vFinishButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vFinishButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vFinishButton.setFont(aButtonFont);
		vFinishButton.setText(Messages.Global_NavigationExit);
		vFinishButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// System.exit(0) ends the JVM directly from the UI thread.
				System.exit(0);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		vHomeButton.setCursor(vHandCursor);
		vFinishButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vFinishContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Builds the fail page with pString as the first message. pRecoverStep is the step its OK
	 * button jumps to. fail(String, String) may later replace the heading and message.
	 */
	public void createFail(Composite pComposite, String pString, int pRecoverStep)
	{
		aMidCompositeFail = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeFail.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidFailGridLayout = new GridLayout();
		vMidFailGridLayout.numColumns = 1;
		vMidFailGridLayout.marginLeft = aHorizontalMargin;
		vMidFailGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeFail.setLayout(vMidFailGridLayout);

		// aMidCompositeFail
		Composite vFailContentComposite = new Composite(aMidCompositeFail, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vFailContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vFailContentComposite.setLayout(new GridLayout());
		GridData vFailContentGridData = new GridData();
		vFailContentGridData.grabExcessHorizontalSpace = true;
		vFailContentGridData.grabExcessVerticalSpace = true;
		vFailContentGridData.horizontalAlignment = GridData.CENTER;
		vFailContentGridData.verticalAlignment = GridData.CENTER;
		vFailContentGridData.horizontalSpan = 1;
		vFailContentComposite.setLayoutData(vFailContentGridData);

		// vFailContentComposite
		aFailIcon = new Label(vFailContentComposite, SWT.NONE);
		aFailIcon.setImage(aFailImage);
		GridData vFailIconGridData = new GridData();
		vFailIconGridData.verticalAlignment = GridData.CENTER;
		vFailIconGridData.horizontalAlignment = GridData.CENTER;
		aFailIcon.setLayoutData(vFailIconGridData);

		aFailHeadingLabel = new Label(vFailContentComposite, SWT.CENTER);
		aFailHeadingLabel.setText(Messages.DeviceStatus_NotRecognized);
		aFailHeadingLabel.setFont(aBoldFont);
		aFailHeadingLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vFailHeadingLabelGridData = new GridData();
		vFailHeadingLabelGridData.grabExcessHorizontalSpace = true;
		vFailHeadingLabelGridData.horizontalAlignment = GridData.CENTER;
		vFailHeadingLabelGridData.verticalIndent = aBigMargin;
		aFailHeadingLabel.setLayoutData(vFailHeadingLabelGridData);

		aFailLabel = new Label(vFailContentComposite, SWT.CENTER | SWT.WRAP);
		aFailLabel.setText(pString);

		aFailLabel.setFont(aNormalFont);
		aFailLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vFailLabelGridData = new GridData();
		vFailLabelGridData.grabExcessHorizontalSpace = true;
		vFailLabelGridData.horizontalAlignment = GridData.CENTER;
		vFailLabelGridData.verticalIndent = aSmallMargin;
		aFailLabel.setLayoutData(vFailLabelGridData);

		// aMidCompositeFail
		Composite vFailCtrlComposite = new Composite(aMidCompositeFail, SWT.NONE);

		vFailCtrlComposite.setLayout(new RowLayout());
		GridData vbFailGridData = new GridData();
		vbFailGridData.grabExcessHorizontalSpace = true;
		vbFailGridData.horizontalAlignment = GridData.END;
		vbFailGridData.verticalAlignment = GridData.END;
		vbFailGridData.horizontalSpan = 2;
		vFailCtrlComposite.setLayoutData(vbFailGridData);

		Button vFailOkButton = new Button(vFailCtrlComposite, SWT.NONE, aButtonMarginX, aButtonMarginY); // 30, 9

		vFailOkButton.setBackgroundColor(aButtonColor);
		vFailOkButton.setSelectedBackgroundColor(aButtonFocusedColor);
		vFailOkButton.setDisabledColor(aButtonDisabledColor);
		vFailOkButton.setTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vFailOkButton.setSelectedTextColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vFailOkButton.setFont(aButtonFont);
		vFailOkButton.setText(Messages.Global_NavigationOK);
		vFailOkButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Force management on false before showing next page
				if (aDeviceCategory != null)
				{
					// The category's management state is cleared before the recovery page is
					// built.
					aDeviceCategory.setDeviceManagementState(false);
				}
				// An absolute jump. For example, pRecoverStep 2 sets aStep to 2 whatever the
				// current step is.
				nextStep(pRecoverStep);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		vFailOkButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(vFailContentComposite, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Builds the other-devices page. It repeats the welcome content and offers Back, Hello and
	 * Touch buttons. The Hello and Touch buttons choose their category as the welcome page's
	 * phone/tablet button does.
	 */
	public void createOther(Composite pComposite)
	{
		aMidCompositeOther = new Composite(pComposite, SWT.NONE);

		if (DEBUG_COLORS)
		{
			aMidCompositeOther.setBackground(aDisplay.getSystemColor(SWT.COLOR_RED));
		}

		GridLayout vMidWelcomeGridLayout = new GridLayout();
		vMidWelcomeGridLayout.numColumns = 1;
		vMidWelcomeGridLayout.marginLeft = aHorizontalMargin;
		vMidWelcomeGridLayout.marginRight = aHorizontalMargin;
		aMidCompositeOther.setLayout(vMidWelcomeGridLayout);

		// aMidCompositeOther
		Composite vWelcomeContentComposite = new Composite(aMidCompositeOther, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vWelcomeContentComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_CYAN));
		}

		vWelcomeContentComposite.setLayout(new GridLayout());
		GridData vWelcomeContentGridData = new GridData();
		vWelcomeContentGridData.grabExcessHorizontalSpace = true;
		vWelcomeContentGridData.grabExcessVerticalSpace = true;
		vWelcomeContentGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeContentGridData.verticalAlignment = GridData.CENTER;
		vWelcomeContentGridData.horizontalSpan = 1;
		vWelcomeContentComposite.setLayoutData(vWelcomeContentGridData);

		// vWelcomeContentComposite
		Label vWelcomeIcon = new Label(vWelcomeContentComposite, SWT.NONE);
		vWelcomeIcon.setImage(aWelcomeImage);
		GridData vWelcomeIconGridData = new GridData();
		vWelcomeIconGridData.grabExcessHorizontalSpace = true;
		vWelcomeIconGridData.verticalAlignment = GridData.CENTER;
		vWelcomeIconGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeIcon.setLayoutData(vWelcomeIconGridData);

		Label vWelcomeHeadingLabel = new Label(vWelcomeContentComposite, SWT.NONE);
		vWelcomeHeadingLabel.setText(Messages.Welcome_Heading);
		vWelcomeHeadingLabel.setFont(aImportantFont);
		vWelcomeHeadingLabel.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));
		GridData vWelcomeHeadingGridData = new GridData();
		vWelcomeHeadingGridData.grabExcessHorizontalSpace = true;
		vWelcomeHeadingGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeHeadingGridData.verticalAlignment = GridData.CENTER;
		vWelcomeHeadingGridData.verticalIndent = (int) Math.round(24 * RepairClientUtils.COEFF_700_VS_600);
		vWelcomeHeadingLabel.setLayoutData(vWelcomeHeadingGridData);

		StyledText vWelcomeLabel = new StyledText(vWelcomeContentComposite, SWT.WRAP);
		vWelcomeLabel.setText(Messages.Welcome_Text);
		vWelcomeLabel.setFont(aNormalFont);

		vWelcomeLabel.setEnabled(false);
		vWelcomeLabel.setEditable(false);
		vWelcomeLabel.setLineSpacing(5);
		vWelcomeLabel.setLineAlignment(0, Messages.Welcome_Text.split("\n", -1).length, SWT.CENTER);

		vWelcomeLabel.setBackground(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vWelcomeLabel.setForeground(aGrayTextColor);
		GridData vWelcomeLabelGridData = new GridData();
		vWelcomeLabelGridData.grabExcessHorizontalSpace = true;
		vWelcomeLabelGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeLabelGridData.verticalAlignment = GridData.CENTER;
		vWelcomeLabelGridData.verticalIndent = (int) Math.round(10 * RepairClientUtils.COEFF_700_VS_600);
		vWelcomeLabel.setLayoutData(vWelcomeLabelGridData);

		// aMidCompositeOther
		Composite vWelcomeCtrlComposite = new Composite(aMidCompositeOther, SWT.NONE);

		if (DEBUG_COLORS)
		{
			vWelcomeCtrlComposite.setBackground(aDisplay.getSystemColor(SWT.COLOR_MAGENTA));
		}

		RowLayout vWelcomeCtrlLayout = new RowLayout();
		vWelcomeCtrlLayout.spacing = 20;

		vWelcomeCtrlComposite.setLayout(vWelcomeCtrlLayout);

		GridData vWelcomeCtrlGridData = new GridData();
		vWelcomeCtrlGridData.grabExcessHorizontalSpace = true;
		vWelcomeCtrlGridData.horizontalAlignment = GridData.CENTER;
		vWelcomeCtrlGridData.verticalAlignment = GridData.CENTER;
		vWelcomeCtrlGridData.horizontalSpan = 1;
		vWelcomeCtrlComposite.setLayoutData(vWelcomeCtrlGridData);

		ImageButton vCategoryBackButton = new ImageButton(vWelcomeCtrlComposite, SWT.NONE);

		vCategoryBackButton.setImage(aCategoryBackImage);
		vCategoryBackButton.setSelectedImage(aSelectedCategoryBackImage);
		vCategoryBackButton.setText(Messages.Global_NavigationBack);
		vCategoryBackButton.setFont(aNormalFont);
		vCategoryBackButton.setTextColor(aButtonColor);
		vCategoryBackButton.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vCategoryBackButton.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// Back only restores the header text and shows the welcome page again. It leaves
				// aCurrentDeviceType, aDeviceCategory and aStep unchanged.
				aDeviceLabel.setText(HOME_STRING);
				setTopControl(aMidCompositeWelcome);
				aWizardComposite.layout();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		});

		ImageButton vCategoryHelloButton = new ImageButton(vWelcomeCtrlComposite, SWT.NONE);

		vCategoryHelloButton.setImage(aCategoryHelloImage);
		vCategoryHelloButton.setSelectedImage(aSelectedCategoryHelloImage);
		vCategoryHelloButton.setText(Messages.DeviceType_Hello);
		vCategoryHelloButton.setFont(aNormalFont);
		vCategoryHelloButton.setTextColor(aButtonColor);
		vCategoryHelloButton.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vCategoryHelloButton.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// show Hello category
				nextStep(DeviceType.HELLO);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		});

		ImageButton vCategoryTouchButton = new ImageButton(vWelcomeCtrlComposite, SWT.NONE);

		vCategoryTouchButton.setImage(aCategoryTouchImage);
		vCategoryTouchButton.setSelectedImage(aSelectedCategoryTouchImage);
		vCategoryTouchButton.setText(Messages.DeviceType_Touch);
		vCategoryTouchButton.setFont(aNormalFont);
		vCategoryTouchButton.setTextColor(aButtonColor);
		vCategoryTouchButton.setSelectedColor(aDisplay.getSystemColor(SWT.COLOR_WHITE));
		vCategoryTouchButton.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// show Touch category
				nextStep(DeviceType.TOUCH);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
		});

		Cursor vHandCursor = aDisplay.getSystemCursor(SWT.CURSOR_HAND);

		vCategoryBackButton.setCursor(vHandCursor);
		vCategoryHelloButton.setCursor(vHandCursor);
		vCategoryTouchButton.setCursor(vHandCursor);

		BidiUtils.applyTextDirection(aMidCompositeOther, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Updates the repairing caption and skips the update when the visible text would not change.
	 * If getText() returns "Installing pa..." (16 characters) while truncated, a new "Installing
	 * package 2" is cut to its first 13 characters plus "...". That equals the current text, so
	 * nothing is relaid out. When an update does happen, the full pText is set, not the cut form.
	 */
	public void setRepairingLabelText(String pText) {
		if (pText != null && !pText.equals(aRepairingLabel.getText()))
		{
			String vNewLabelText = pText;
			String vCurrentLabelText = aRepairingLabel.getText();

			// Is the label truncated?
			// If so, make sure that the new label text is truncated as well
			// to avoid unnecessary relayouts of the pane
			if (aRepairingLabel.isTruncated() && vNewLabelText.length() > vCurrentLabelText.length()) {
				vNewLabelText = vNewLabelText.substring(0, vCurrentLabelText.length() - 3).concat("...");
			}

			// If the slimmed down string is the same as the current -> no update
			if (vNewLabelText.equals(vCurrentLabelText)) {
				return;
			}

			// The label and its parent are laid out again so the truncating label can measure the
			// new text.
			aRepairingLabel.setText(pText);
			aRepairingLabel.getParent().layout();
			aRepairingLabel.redraw();
		}
	}

	/**
	 * Only switches the visible page and reapplies text direction. Callers must lay out
	 * aWizardComposite themselves for the change to show, as fail() and the other-devices Back
	 * button do.
	 */
	private void setTopControl(Control pControl) {
		aStackLayout.topControl = pControl;

		BidiUtils.applyTextDirection(aStackLayout.topControl, BidiUtils.BTD_DEFAULT);
	}

	/**
	 * Builds a fresh OSGi lookup from this bundle's context on every call; nothing is cached.
	 */
	private EventService getEventService() {
		BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
		return vOsGiServiceLookUp.getService(EventService.class);
	}

	/**
	 * Same lookup pattern as getEventService. checkForUpdate keeps the result after its first
	 * call.
	 */
	private UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
		BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
		return vOsGiServiceLookUp.getService(UpdateApplicationHandlerService.class);
	}

	/**
	 * Looked up on each call. The login listener uses it to tell offline failures apart from other
	 * ones.
	 */
	private CommunicationManager getCommunicationManager() {
		return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
	}

	/**
	 * Restarts the workbench of the current instance, if any.
	 */
	public static void restart() {
		// Does nothing until createComposite has run and set aInstance.
		if (aInstance != null) {
			aInstance.innerRestart();
		}
	}

	/**
	 * Does nothing when no workbench was injected. Otherwise it runs restart on the UI thread and
	 * blocks the caller until it returns.
	 */
	private void innerRestart() {
		if (aWorkbench != null) {
			aDisplay.syncExec(aWorkbench::restart);
		}
	}
}
//CHECKSTYLE:ON
