/*
 * Shows a password-change form for a given user name. The current password is filled in and
 * locked, and there are fields for the new password and its confirmation. configureShell creates
 * the fonts, colors and help icon that createDialogArea then uses, so JFace must configure the
 * shell before it builds the dialog area. Pressing Enter in a field or clicking the update button
 * runs update(), which checks the input and posts a LoginEvent through the OSGi EventService. The
 * listener added in init() waits for the LoginResultEvent: success closes the dialog, and failure
 * re-enables the buttons and shows the returned message.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.events.LoginEvent;
import com.velnenor.swup.ma.client.repair.events.LoginResultEvent;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class ProLoginUpdatePasswordDialog extends DialogBase {

    /**
     * Constructor values. The user name goes to the complexity check and the LoginEvent, the
     * password pre-fills the locked old-password field, and the message is shown under the
     * heading.
     */
    private String aUsername;
    private String aPassword;
    private String aMessage;

    /**
     * createDialogArea creates these and update() reads them; update() also copes with any of them
     * being null.
     */
    private Text aOldPasswordText;
    private Text aNewPasswordText;
    private Text aValidateNewPasswordText;
    /**
     * Written only by the runner that setErrorMessage queues on the display thread, which skips it
     * once it is disposed.
     */
    private Label aErrorTextLabel;

    private Button aCancelButton;
    private Button aUpdateButton;

    private Font aSmallFont;
    private Font aNormalFont;
    private Font aItalicFont;
    private Font aButtonFont;
    private Font aBoldFont;
    private Color aButtonColor;
    private Color aGrayTextColor;
    private Color aButtonDisabledColor;
    private Color aButtonFocusedColor;

    /**
     * Pixel margin used on all four sides of the outer container and on the left and right of the
     * main composite.
     */
    private int aHorizontalMargin = 20;

    /**
     * One listener shared by all three text fields; getKeyListener creates it on first use so each
     * field receives the same instance.
     */
    private KeyListener aKeyListener;

    /**
     * Kept so close() can remove exactly the listener that init() registered with the event
     * service.
     */
    private EventListener aLoginEventListener;

    private Image aHelpImage;

    /**
     * Set from the moment a LoginEvent is about to be posted until a failed LoginResultEvent
     * arrives. While it is set, update() returns at once, so repeated Enter presses or clicks send
     * only one request.
     */
    private boolean aOngoingUpdate;

    /**
     * Constructs a {@code ProLoginUpdatePasswordDialog} with help of specified parameters.
     * 
     * @param pShell
     *            the parent shell
     * @param pUserName
     *            the username
     * @param pPassword
     *            the password
     * @param pMessage
     *            the message to display
     */
    public ProLoginUpdatePasswordDialog(Shell pShell, String pUserName, String pPassword,
            String pMessage) {
        // The password and message later go to Text.setText and Label.setText, which in SWT reject
        // null, so callers must pass non-null strings.
        super(pShell);
        aUsername = pUserName;
        aPassword = pPassword;
        aMessage = pMessage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell pShell) {
        // JFace calls this when it creates the shell, before createDialogArea, so every font,
        // color and image below already exists when widgets are styled with them. Each one is
        // released in dispose(), which close() calls.
        super.configureShell(pShell);
        pShell.setImage(null);
        aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
        aGrayTextColor = new Color(Display.getDefault(), ClientGUI.aGrayTextRGB);
        aButtonDisabledColor = new Color(Display.getDefault(), ClientGUI.aButtonDisabledRGB);
        aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);

        // Font heights are scaled by the client's zoom factor and truncated by the int cast. For
        // example, a zoom of 1.5 turns the 9-point small font into 13 points (13.5 truncated) and
        // the 14-point button font into 21.
        aSmallFont = new Font(Display.getDefault(),
                new FontData("Arial", (int)(9 * RepairClientUtils.getFontZoom()),
                        SWT.NORMAL));
        aNormalFont = new Font(Display.getDefault(),
                new FontData("Arial", (int)(11 * RepairClientUtils.getFontZoom()),
                        SWT.NORMAL));
        aItalicFont = new Font(Display.getDefault(),
                new FontData("Arial", (int)(11 * RepairClientUtils.getFontZoom()),
                        SWT.ITALIC));
        aButtonFont = new Font(Display.getDefault(),
                new FontData("Arial", (int)(14 * RepairClientUtils.getFontZoom()),
                        SWT.NORMAL));
        aBoldFont = new Font(
                Display.getDefault(), new FontData("Arial", (int)(11 * RepairClientUtils.getFontZoom()),
                                SWT.BOLD));

        // The help icon is looked up in the bundle that holds ClientGUI, not this class's bundle.
        // The suffix from RepairClientUtils.getSmallIcon600() is inserted between the base name
        // and the extension.
        Bundle vBundle = FrameworkUtil.getBundle(ClientGUI.class);
        IPath vHelpImagePath = new Path(
                "/images/icons_small_help" + RepairClientUtils.getSmallIcon600() + ".png");
        URL vHelpImageURL = FileLocator.find(vBundle, vHelpImagePath, null);
        ImageDescriptor vHelpImageDesc = ImageDescriptor.createFromURL(vHelpImageURL);
        aHelpImage = vHelpImageDesc.createImage();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite pParent) {
        // The parent builds the container with a GridLayout, which the cast below relies on; its
        // settings are changed in place.
        Composite vContainer = (Composite)super.createDialogArea(pParent);

        // Bidi support is switched on before any widget is built, and applyTextDirection is called
        // at the end of this method once the container holds all its children.
        BidiUtils.setBidiSupport(true);
        BidiUtils.setTextDirection("auto");

        // Main container setup
        GridLayout vGridLayout = (GridLayout)vContainer.getLayout();
        vGridLayout.verticalSpacing = 0;
        vGridLayout.marginLeft = aHorizontalMargin;
        vGridLayout.marginRight = aHorizontalMargin;
        vGridLayout.marginTop = aHorizontalMargin;
        vGridLayout.marginBottom = aHorizontalMargin;
        // With marginWidth and marginHeight at zero, the outer margins come only from the four
        // side margins, which gives 20 pixels on each side.
        vGridLayout.marginWidth = 0;
        vGridLayout.marginHeight = 0;
        vContainer.setLayout(vGridLayout);
        vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        if (ClientGUI.DEBUG_COLORS) {
            vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
        }

        // Top composite
        Composite vTopComposite = new Composite(vContainer, aHorizontalMargin);
        RowLayout vTopCompositeLayout = new RowLayout();
        vTopCompositeLayout.spacing = 5;
        vTopCompositeLayout.center = true;
        vTopComposite.setLayout(vTopCompositeLayout);
        vTopComposite.setBackground(vContainer.getBackground());

        // Main composite
        Composite vComposite = new Composite(vContainer, SWT.NONE);
        GridLayout vLayout = new GridLayout();
        vLayout.numColumns = 1;
        vLayout.marginLeft = aHorizontalMargin;
        vLayout.marginRight = aHorizontalMargin;
        // The row spacing is scaled by RepairClientUtils.COEFF_700_VS_600 and rounded to whole
        // pixels, as are the other scaled vertical gaps in this dialog.
        vLayout.verticalSpacing = (int)Math.round(5 * RepairClientUtils.COEFF_700_VS_600);
        vComposite.setLayout(vLayout);
        vComposite.setBackground(vContainer.getBackground());
        if (ClientGUI.DEBUG_COLORS) {
            vComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        }

        // Change password heading text
        Composite vChangePasswordHeadingComposite = new Composite(vComposite, SWT.NONE);
        vChangePasswordHeadingComposite.setBackground(vContainer.getBackground());
        GridLayout vChangePassworHeadingLabelGridLayout = new GridLayout();
        vChangePassworHeadingLabelGridLayout.marginTop = 12;
        vChangePassworHeadingLabelGridLayout.marginBottom = 5;
        vChangePasswordHeadingComposite.setLayout(vChangePassworHeadingLabelGridLayout);
        Label vChangePassworHeadingLabel = new Label(vChangePasswordHeadingComposite, SWT.NONE);
        vChangePassworHeadingLabel.setText(Messages.Pro_UpdatePassword_Header);
        vChangePassworHeadingLabel.setFont(aButtonFont);
        vChangePassworHeadingLabel.setBackground(vContainer.getBackground());
        vChangePassworHeadingLabel
                .setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // Change password text
        Composite vChangePassworTextComposite = new Composite(vComposite, SWT.NONE);
        vChangePassworTextComposite.setBackground(vContainer.getBackground());
        GridLayout vChangePassworTextLabelGridLayout = new GridLayout();
        vChangePassworTextLabelGridLayout.marginTop = 12;
        vChangePassworTextLabelGridLayout.marginBottom = 5;
        vChangePassworTextComposite.setLayout(vChangePassworTextLabelGridLayout);
        Label vChangePassworTextLabel = new Label(vChangePassworTextComposite, SWT.NONE);
        vChangePassworTextLabel.setText(aMessage);
        vChangePassworTextLabel.setFont(aNormalFont);
        vChangePassworTextLabel.setBackground(vContainer.getBackground());
        vChangePassworTextLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // Fields update composite
        Composite vUpdateFieldsComposite = new Composite(vComposite, SWT.NONE);
        vUpdateFieldsComposite.setBackground(vContainer.getBackground());
        GridLayout vOnStartupFieldsCompositeGridLayout = new GridLayout();
        vOnStartupFieldsCompositeGridLayout.marginTop = 0;
        vOnStartupFieldsCompositeGridLayout.marginBottom = 5;
        vOnStartupFieldsCompositeGridLayout.numColumns = 1;
        vUpdateFieldsComposite.setLayout(vOnStartupFieldsCompositeGridLayout);
        vUpdateFieldsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Old password
        Composite vOldPasswordComposite = new Composite(vUpdateFieldsComposite, SWT.NONE);
        vOldPasswordComposite.setBackground(vContainer.getBackground());
        GridLayout vOldPasswordCompositeGridLayout = new GridLayout();
        vOldPasswordCompositeGridLayout.marginTop = 0;
        vOldPasswordCompositeGridLayout.marginBottom = 0;
        vOldPasswordComposite.setLayout(vOldPasswordCompositeGridLayout);
        vOldPasswordComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label vOldPasswordLabel = new Label(vOldPasswordComposite, SWT.NONE);
        vOldPasswordLabel.setText(Messages.Pro_UpdatePassword_OldPassword);
        vOldPasswordLabel.setFont(aSmallFont);
        vOldPasswordLabel.setBackground(vContainer.getBackground());
        vOldPasswordLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // The field is filled from the constructor's password and then disabled. update() still
        // reads it for the empty check, the same-as-old check and the LoginEvent payload.
        aOldPasswordText = new Text(vOldPasswordComposite, SWT.BORDER | SWT.PASSWORD);
        aOldPasswordText.setText(aPassword);
        aOldPasswordText.setBackground(vContainer.getBackground());
        aOldPasswordText.setFont(aNormalFont);
        aOldPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aOldPasswordText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aOldPasswordText.addKeyListener(getKeyListener());
        aOldPasswordText.setEnabled(false); // disable the old password field since its already
                                            // pre-filled

        // New password
        Composite vNewPasswordComposite = new Composite(vUpdateFieldsComposite, SWT.NONE);
        vNewPasswordComposite.setBackground(vContainer.getBackground());
        GridLayout vNewPasswordCompositeGridLayout = new GridLayout();
        vNewPasswordCompositeGridLayout.marginTop = 0;
        vNewPasswordCompositeGridLayout.marginBottom = 10;
        vNewPasswordComposite.setLayout(vNewPasswordCompositeGridLayout);
        vNewPasswordComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // A two-column grid that puts the new-password label and the help icon side by side;
        // marginWidth is zero so the row adds no side margins.
        Composite vLabelGridComposite = new Composite(vNewPasswordComposite, SWT.NONE);
        vLabelGridComposite.setBackground(vContainer.getBackground());
        GridLayout vLabelGridLayout = new GridLayout(2, false);
        vLabelGridLayout.marginWidth = 0;
        vLabelGridLayout.marginBottom = 0;
        vLabelGridLayout.marginTop = 0;
        vLabelGridLayout.horizontalSpacing = 10;
        vLabelGridComposite.setLayout(vLabelGridLayout);

        Label vNewPasswordLabel = new Label(vLabelGridComposite, SWT.NONE);
        vNewPasswordLabel.setAlignment(aHorizontalMargin);
        vNewPasswordLabel.setText(Messages.Pro_UpdatePassword_NewPassword);
        vNewPasswordLabel.setFont(aSmallFont);
        vNewPasswordLabel.setBackground(vContainer.getBackground());
        vNewPasswordLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        GridData vNewPasswordLabelData = new GridData();
        vNewPasswordLabelData.verticalAlignment = SWT.END;
        vNewPasswordLabelData.verticalIndent = (int)Math.round(5 * RepairClientUtils.COEFF_700_VS_600);
        vNewPasswordLabel.setLayoutData(vNewPasswordLabelData);

        // The help icon and the new-password field both use the rules text from
        // createPasswordToolTipText() as their tooltip.
        Label vHelpImage = new Label(vLabelGridComposite, SWT.NONE);
        vHelpImage.setBackground(vContainer.getBackground());
        vHelpImage.setImage(aHelpImage);
        vHelpImage.setToolTipText(createPasswordToolTipText());

        aNewPasswordText = new Text(vNewPasswordComposite, SWT.BORDER | SWT.PASSWORD);
        aNewPasswordText.setBackground(vContainer.getBackground());
        aNewPasswordText.setFont(aNormalFont);
        aNewPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aNewPasswordText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aNewPasswordText.addKeyListener(getKeyListener());
        aNewPasswordText.setFocus();
        aNewPasswordText.setToolTipText(createPasswordToolTipText());

        // Validate-new password
        Composite vValidateNewPasswordComposite = new Composite(vUpdateFieldsComposite, SWT.NONE);
        vValidateNewPasswordComposite.setBackground(vContainer.getBackground());
        GridLayout vValidateNewPasswordCompositeGridLayout = new GridLayout();
        vValidateNewPasswordCompositeGridLayout.marginTop = 0;
        vValidateNewPasswordCompositeGridLayout.marginBottom = 2;
        vValidateNewPasswordComposite.setLayout(vValidateNewPasswordCompositeGridLayout);
        vValidateNewPasswordComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label vValidateNewPasswordLabel = new Label(vValidateNewPasswordComposite, SWT.NONE);
        vValidateNewPasswordLabel.setText(Messages.Pro_UpdatePassword_ValidateNewPassword);
        vValidateNewPasswordLabel.setFont(aSmallFont);
        vValidateNewPasswordLabel.setBackground(vContainer.getBackground());
        vValidateNewPasswordLabel
                .setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        aValidateNewPasswordText = new Text(vValidateNewPasswordComposite, SWT.BORDER
                | SWT.PASSWORD);
        aValidateNewPasswordText.setBackground(vContainer.getBackground());
        aValidateNewPasswordText.setFont(aNormalFont);
        aValidateNewPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aValidateNewPasswordText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aValidateNewPasswordText.addKeyListener(getKeyListener());

        // Add forgot password link
        // Forgot password label
        Label vForgotLink = new Label(vValidateNewPasswordComposite, SWT.NONE);
        vForgotLink.setFont(aBoldFont);
        vForgotLink.setBackground(vContainer.getBackground());
        vForgotLink.setForeground(aButtonColor);
        vForgotLink.setText(Messages.Pro_ForgotPassword);
        vForgotLink.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

        // The link reacts on mouse down and ignores mouse-up and double-click events. It hands the
        // URL that RepairClientUtils.buildUrl makes from a fixed path to Program.launch, which
        // opens it with the system's associated program.
        MouseListener vMouseListener = new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Intentionally left empty
            }

            @Override
            public void mouseDown(MouseEvent pE) {
                Program.launch(RepairClientUtils.buildUrl("/public/web/users/reset_password"));
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Intentionally left empty
            }

        };
        vForgotLink.addMouseListener(vMouseListener);
        GridData vForgotLinkGridData = new GridData(GridData.FILL_HORIZONTAL);
        vForgotLinkGridData.horizontalAlignment = SWT.END;
        vForgotLink.setLayoutData(vForgotLinkGridData);

        // Error composite
        // Error text label
        Composite vErrorComposite = new Composite(vUpdateFieldsComposite, SWT.NONE);
        vErrorComposite.setBackground(vContainer.getBackground());
        GridLayout vErrorLabelGridLayout = new GridLayout();
        vErrorLabelGridLayout.marginTop = 12;
        vErrorLabelGridLayout.marginBottom = 5;
        vErrorComposite.setLayout(vErrorLabelGridLayout);
        GridData vErrorCompositeGridData = new GridData();
        // A fixed 60-pixel height hint reserves room for the error text, so the area keeps the
        // same height whether setErrorMessage writes a message or an empty string.
        vErrorCompositeGridData.heightHint = 60;
        vErrorComposite.setLayoutData(vErrorCompositeGridData);
        // SWT.WRAP together with the 400-pixel width hint below breaks long error messages onto
        // several lines within that width.
        aErrorTextLabel = new Label(vErrorComposite, SWT.WRAP);
        aErrorTextLabel.setText("");
        aErrorTextLabel.setFont(aBoldFont);
        aErrorTextLabel.setBackground(vContainer.getBackground());
        aErrorTextLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        GridData vErrorLabelGridData = new GridData();
        vErrorLabelGridData.widthHint = 400;
        aErrorTextLabel.setLayoutData(vErrorLabelGridData);

        // The new-password and confirmation fields are enabled explicitly; the old-password field
        // stays disabled.
        aNewPasswordText.setEnabled(true);
        aValidateNewPasswordText.setEnabled(true);

        // Bottom composite
        Composite vBottomComposite = new Composite(vContainer, SWT.NONE);
        vBottomComposite.setBackground(vContainer.getBackground());
        GridLayout vBottomCompositeGridLayout = new GridLayout();
        vBottomCompositeGridLayout.marginTop = 0;
        vBottomCompositeGridLayout.marginBottom = 0;
        vBottomCompositeGridLayout.numColumns = 2;
        vBottomComposite.setLayout(vBottomCompositeGridLayout);
        vBottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Buttons
        Composite vButtonsComposite = new Composite(vBottomComposite, SWT.NONE);
        RowLayout vButtonsLayout = new RowLayout();
        vButtonsLayout.spacing = 11;
        vButtonsComposite.setLayout(vButtonsLayout);
        GridData vButtonsGridData = new GridData();
        // Grabbing the extra width and aligning to END pushes the button row to the right edge of
        // the bottom area.
        vButtonsGridData.grabExcessHorizontalSpace = true;
        vButtonsGridData.horizontalAlignment = GridData.END;
        vButtonsGridData.verticalAlignment = GridData.END;
        vButtonsGridData.verticalIndent = (int)Math.round(16 * RepairClientUtils.COEFF_700_VS_600);
        vButtonsComposite.setLayoutData(vButtonsGridData);
        vButtonsComposite.setBackground(vContainer.getBackground());

        // Cancel button
        aCancelButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        aCancelButton.setBackgroundColor(aButtonDisabledColor);
        aCancelButton.setSelectedBackgroundColor(aButtonFocusedColor);
        aCancelButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aCancelButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aCancelButton.setFont(aButtonFont);
        aCancelButton.setText(Messages.Global_NavigationCancel);
        // Cancel posts a LoginEvent built with no arguments and then asks to close. closeDialog
        // queues the close with asyncExec, so the event is posted before the dialog and its
        // listener go away.
        aCancelButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getEventService().postEvent(new LoginEvent());
                closeDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Intentionally left empty
            }
        });

        // Update button
        aUpdateButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        aUpdateButton.setBackgroundColor(aButtonColor);
        aUpdateButton.setSelectedBackgroundColor(aButtonFocusedColor);
        aUpdateButton.setDisabledColor(aButtonDisabledColor);
        aUpdateButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aUpdateButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aUpdateButton.setFont(aButtonFont);
        aUpdateButton.setText(Messages.Pro_UpdatePassword_Update);
        // Clicking update runs the same update() as pressing Enter in any field, including its
        // in-flight guard.
        aUpdateButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                update();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Intentionally left empty
            }
        });

        // The hand cursor is one of the display's system cursors, which the display owns, so
        // dispose() does not release it.
        Cursor vHandCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
        aCancelButton.setCursor(vHandCursor);
        aUpdateButton.setCursor(vHandCursor);

        // Subscribe to any interesting events
        init();

        // Applied after every widget in the container exists, so the direction setting covers the
        // whole finished tree.
        BidiUtils.applyTextDirection(vContainer, BidiUtils.BTD_DEFAULT);

        return vContainer;
    }

    /**
     * Returns the password specification informational text.
     * 
     * @return the information text
     */
    private static String createPasswordToolTipText() {
        // The tooltip is the localized rules text from Messages.Pro_UpdatePassword_PasswordRules.
        // A new string is built on each call; createDialogArea calls this twice, once per widget.
        StringBuilder vToolTipString = new StringBuilder();
        vToolTipString.append(Messages.Pro_UpdatePassword_PasswordRules);
        return vToolTipString.toString();
    }

    /**
     * Built on first use and cached in aKeyListener, so the three addKeyListener calls in
     * createDialogArea register one shared instance.
     */
    private KeyListener getKeyListener() {
        if (aKeyListener == null) {
            aKeyListener = new KeyListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // Intentionally left empty
                }

                @Override
                public void keyPressed(KeyEvent pEvent) {
                    // Only the Return key (SWT.CR) reacts. It submits the form from any of the
                    // three fields, with the same guard and checks as the update button.
                    if (pEvent.keyCode == SWT.CR) {
                        update();
                    }
                }

            };
        }
        return aKeyListener;
    }

    /**
     * Subscribe to interesting events.
     */
    protected void init() {
        // A successful result closes the dialog asynchronously. A failed one clears
        // aOngoingUpdate, re-enables both buttons and shows the result's message in the red error
        // label. The instanceof check keeps the cast safe even though registration is for
        // LoginResultEvent.
        aLoginEventListener = new EventListener() {
            @Override
            public void handleEvent(Event pEvent) {
                if (pEvent instanceof LoginResultEvent) {
                    LoginResultEvent vEvent = (LoginResultEvent)pEvent;
                    if (vEvent.loginSuccess()) {
                        closeDialog();
                    } else {
                        enableButtons();
                        setErrorMessage(vEvent.getMessage());
                    }
                }
            }
        };

        // Each call replaces aLoginEventListener, and close() removes only the latest one, so
        // init() must run once per dialog area.
        getEventService().addEventListener(aLoginEventListener, LoginResultEvent.class);
    }

    /**
     * Sets the password error message.
     * 
     * @param pErrorString
     *            the error message to be set
     */
    private void setErrorMessage(String pErrorString) {
        // The label update is queued on the display thread with asyncExec, so this method can be
        // called from the login listener whichever thread delivers the result. pack and
        // requestLayout then resize the label to the new text and lay out its parent again. If the
        // dialog has closed before the runner executes, the disposed check skips the update.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (aErrorTextLabel != null && !aErrorTextLabel.isDisposed()) {
                    aErrorTextLabel.setText(pErrorString);
                    aErrorTextLabel.pack();
                    aErrorTextLabel.requestLayout();
                }
            }
        });
    }

    /**
     * Validates the entered password and old password and, if valid, posts a
     * {@link LoginEvent}.
     */
    protected void update() {
        // While a request is in flight this returns at once, so an Enter press or click during
        // that time does nothing.
        if (aOngoingUpdate) {
            return;
        }

        // The checks run in a fixed order and stop at the first failure, each showing one message:
        // old password empty, new password empty, Password.isValid rejecting it for this user
        // name, new equal to old, confirmation empty, confirmation different. For example, old
        // 'abc1', new 'Xy7!abcd' and confirmation 'Xy7!abcD' get past the first four checks (if
        // the rules accept 'Xy7!abcd') and stop at the mismatch message.
        if (aOldPasswordText == null || aOldPasswordText.getText().isEmpty()) {
            setErrorMessage(Messages.Pro_UpdatePassword_OldPasswordEmpty);
        } else {

            String vNewPassword = null;

            // Check for empty new password, validate-new password
            if (aNewPasswordText == null || aNewPasswordText.getText().isEmpty()) {
                setErrorMessage(Messages.Pro_UpdatePassword_NewPasswordEmpty);
                return;
            } else {
                vNewPassword = aNewPasswordText.getText();

                // Check new password validity
                if (!Password.isValid(vNewPassword, new UserName(aUsername))) {
                    setErrorMessage(Messages.Pro_UpdatePassword_Error_InsufficientComplexity);
                    return;
                }

                // Check: Password should not match with old password
                String vOldPassword = aOldPasswordText.getText();
                // This is an exact, case-sensitive String.equals against the text of the old
                // field.
                if (vOldPassword.equals(vNewPassword)) {
                    setErrorMessage(Messages.Pro_UpdatePassword_Error_RecentlyUsed);
                    return;
                }

                if (aValidateNewPasswordText == null
                        || aValidateNewPasswordText.getText().isEmpty()) {
                    setErrorMessage(Messages.Pro_UpdatePassword_ValidatePasswordEmpty);
                    return;
                } else {
                    // The confirmation must match exactly, so a difference only in letter case or
                    // a trailing space still shows the mismatch message.
                    if (!vNewPassword.equals(aValidateNewPasswordText.getText())) {
                        setErrorMessage(Messages.Pro_UpdatePassword_NewAndValidatePasswordNotSame);
                        return;
                    }

                    // Successful
                    setErrorMessage("");
                    // The buttons are disabled, and the guard flag set, before the event is
                    // posted, so the flag is already in place if the result event arrives quickly.
                    disableButtons();
                    // The event carries the user name, the old and new passwords and a true flag;
                    // the reply comes back through the listener registered in init().
                    getEventService().postEvent(new LoginEvent(aUsername,
                            aOldPasswordText.getText(), vNewPassword, true));
                }
            }

        }
    }

    /**
     * Disables the cancel and update button.
     */
    private void disableButtons() {
        // The flag is set at once on the calling thread, before the queued widget update runs. A
        // second update() call made before the buttons are greyed out therefore still returns
        // early.
        aOngoingUpdate = true;
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (aUpdateButton != null && !aUpdateButton.isDisposed()) {
                    aUpdateButton.setEnabled(false);
                    aUpdateButton.redraw();
                }
                if (aCancelButton != null && !aCancelButton.isDisposed()) {
                    aCancelButton.setEnabled(false);
                    aCancelButton.redraw();
                }
            }
        });
    }

    /**
     * Enables the cancel and update button.
     */
    private void enableButtons() {
        // Called only from the failure branch of the login listener. Clearing the flag lets the
        // next Enter press or click submit again, and the buttons are re-enabled on the display
        // thread.
        aOngoingUpdate = false;
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (aUpdateButton != null && !aUpdateButton.isDisposed()) {
                    aUpdateButton.setEnabled(true);
                    aUpdateButton.redraw();
                }
                if (aCancelButton != null && !aCancelButton.isDisposed()) {
                    aCancelButton.setEnabled(true);
                    aCancelButton.redraw();
                }
            }
        });
    }

    /**
     * Gives the event service.
     * 
     * @return the event service
     */
    private EventService getEventService() {
        // The service is looked up again on every call through this class's bundle context, so
        // posting, registering and removing each do their own lookup. In OSGi the bundle must be
        // active for getBundleContext to return a context.
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);

        return vOsGiServiceLookUp.getService(EventService.class);
    }

    protected boolean canHandleShellCloseEvent() {
        // Disable native close (X in title bar)
        return false;
    }

    @Override
    public boolean close() {
        // The listener is removed first so no later LoginResultEvent reaches a closing dialog. The
        // fonts, colors and image are then released before JFace closes the shell.
        getEventService().removeEventListener(aLoginEventListener);
        dispose();
        return super.close();
    }

    /**
     * Force dialog to close.
     */
    private void closeDialog() {
        // Closing is queued on the display thread, so both the cancel handler and the login
        // listener can request it from any thread. close() then runs after the current event has
        // been handled.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /**
     * Releases every font, color and image created in configureShell. These are not owned by any
     * widget, so closing the shell does not free them. This must not run before configureShell has
     * run, or the fields are still null.
     */
    private void dispose() {
        aSmallFont.dispose();
        aNormalFont.dispose();
        aItalicFont.dispose();
        aButtonFont.dispose();
        aBoldFont.dispose();
        aButtonColor.dispose();
        aGrayTextColor.dispose();
        aButtonDisabledColor.dispose();
        aButtonFocusedColor.dispose();
        aHelpImage.dispose();
    }
}
