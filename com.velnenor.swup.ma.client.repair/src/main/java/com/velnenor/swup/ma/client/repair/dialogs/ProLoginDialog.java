/*
 * Builds and runs a modal login form for pro users that collects a username and password and hands
 * them to the OSGi event service as a LoginEvent. JFace calls configureShell before
 * createDialogArea, so the fonts and colors built there exist when the widgets are styled; close
 * releases them again through dispose. createDialogArea ends by calling init, which registers one
 * event listener that closes the dialog, shows failures or opens the password change dialog. Every
 * widget change made from an event is queued with Display.asyncExec and checks for disposal first,
 * since the dialog may already be gone. setShowLogOffButton only has an effect when called before
 * the dialog area is built.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.events.LoginEvent;
import com.velnenor.swup.ma.client.repair.events.LoginResultEvent;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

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
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Login dialog for pro users.
 *
 */

public class ProLoginDialog extends DialogBase {
    /**
     * Both fields carry the same Enter key listener, and login() reads their current text when it
     * posts the LoginEvent.
     */
    private Text aUsernameText, aPasswordText;
    /**
     * Kept as fields so that showErrorMessage can change the message and its visibility from a
     * queued task after construction.
     */
    private Composite aErrorComposite;
    private Label aErrorTextLabel;

    /**
     * Exists only when aShowLogOff was true while the area was built; hideLogOff disposes it and
     * sets it back to null, which the null checks rely on.
     */
    private Button aLogOffButton;

    /**
     * All fonts are created in configureShell, scaled by the client font zoom, and released in
     * dispose, so none may be used after close.
     */
    private Font aSmallFont;
    private Font aNormalFont;
    private Font aItalicFont;
    private Font aButtonFont;
    private Font aBoldFont;

    /**
     * Built from ClientGUI RGB values in configureShell and released in dispose, with the same
     * lifetime as the fonts.
     */
    private Color aButtonColor;
    private Color aGrayTextColor;
    private Color aButtonDisabledColor;
    private Color aButtonFocusedColor;

    /**
     * Read only while the dialog area is built, where it decides whether the error area starts out
     * visible.
     */
    private boolean aLoginFailed;
    /**
     * Read when the buttons are built, so it must be set before the dialog opens; hideLogOff
     * clears it after a failed login.
     */
    private boolean aShowLogOff = false;

    /**
     * Used in pixels for all four outer margins of the container and for the side margins of the
     * inner form.
     */
    private int aHorizontalMargin = 20;

    /**
     * Created on first use by getKeyListener and shared by both text fields.
     */
    private KeyListener aKeyListener;
    /**
     * Kept so that close can unregister the same instance that init registered.
     */
    private EventListener aEventListener;
    /**
     * Set by login() and cleared only by a failed LoginResultEvent; while it is set, further
     * logins are ignored and close keeps the listener registered.
     */
    private boolean aOngoingLogin;
    /**
     * When true, Cancel and the forgot password link post a plain LoginEvent instead of closing
     * directly; the listener then closes the dialog when that event arrives.
     */
    private boolean aFallbackToDefaultLogin;

    /**
     * Relative path that RepairClientUtils.buildUrl turns into the address opened by the forgot
     * password link.
     */
    public static final String RESET_PASSWORD_PATH = "/public/web/users/reset_password";
    private static final String ARIAL = "Arial";

    /**
     * Constructs a ProLoginDialog
     * @param pShell Shell from which to create the dialog
     * @param pFallbackToDefaultLogin boolean
     */
    public ProLoginDialog(Shell pShell, boolean pFallbackToDefaultLogin) {
        super(pShell);
        aFallbackToDefaultLogin = pFallbackToDefaultLogin;
    }

    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);
        // Clears the shell icon set by the base class.
        pShell.setImage(null);

        // Each Color holds a native resource tied to the default display, which is why dispose
        // releases every one of them.
        aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
        aGrayTextColor = new Color(Display.getDefault(), ClientGUI.aGrayTextRGB);
        aButtonDisabledColor = new Color(Display.getDefault(), ClientGUI.aButtonDisabledRGB);
        aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);

        // The point size is the base size times the font zoom, truncated by the int cast; for
        // example, 11 at a zoom of 1.5 gives 16.5, which becomes 16.
        aSmallFont = new Font(Display.getDefault(),
                new FontData(ARIAL, (int) (9 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
        aNormalFont = new Font(Display.getDefault(),
                new FontData(ARIAL, (int) (11 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
        aItalicFont = new Font(Display.getDefault(),
                new FontData(ARIAL, (int) (11 * RepairClientUtils.getFontZoom()), SWT.ITALIC));
        aButtonFont = new Font(Display.getDefault(),
                new FontData(ARIAL, (int) (14 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
        aBoldFont = new Font(Display.getDefault(),
                new FontData(ARIAL, (int) (11 * RepairClientUtils.getFontZoom()), SWT.BOLD));

    }

    @Override
    protected Control createDialogArea(Composite pParent) {

        // The cast assumes the base class returns a Composite. The cast on the next layout line
        // assumes it uses a GridLayout.
        Composite vContainer = (Composite) super.createDialogArea(pParent);

        // bidi support
        BidiUtils.setBidiSupport(true);
        // BidiUtils settings are static, so they apply to JFace text handling beyond this dialog.
        BidiUtils.setTextDirection("auto");

        GridLayout vGridLayout = (GridLayout) vContainer.getLayout();
        vGridLayout.verticalSpacing = 0;
        vGridLayout.marginLeft = aHorizontalMargin;
        vGridLayout.marginRight = aHorizontalMargin;
        vGridLayout.marginTop = aHorizontalMargin;
        vGridLayout.marginBottom = aHorizontalMargin;

        // GridLayout adds marginWidth to marginLeft and marginRight, and marginHeight to top and
        // bottom. Zeroing them leaves exactly the 20 pixel margins, so the left inset is 20 + 0 =
        // 20.
        vGridLayout.marginWidth = 0;
        vGridLayout.marginHeight = 0;
        vContainer.setLayout(vGridLayout);

        vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        /**** DEBUG *****/
        if (ClientGUI.DEBUG_COLORS) {
            vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
        }
        /*****************/
        Composite vTopComposite = new Composite(vContainer, aHorizontalMargin);
        RowLayout vTopCompositeLayout = new RowLayout();
        vTopCompositeLayout.spacing = 20;
        vTopCompositeLayout.center = true;
        vTopComposite.setLayout(vTopCompositeLayout);
        vTopComposite.setBackground(vContainer.getBackground());

        Composite vComposite = new Composite(vContainer, SWT.NONE);

        GridLayout vLayout = new GridLayout();
        vLayout.numColumns = 1;
        vLayout.marginLeft = aHorizontalMargin;
        vLayout.marginRight = aHorizontalMargin;
        // Spacing is 10 pixels scaled by the client coefficient and rounded to the nearest whole
        // pixel before the int cast.
        vLayout.verticalSpacing = (int) Math.round(10 * RepairClientUtils.COEFF_700_VS_600);
        vComposite.setLayout(vLayout);
        vComposite.setBackground(vContainer.getBackground());

        /**** DEBUG *****/
        if (ClientGUI.DEBUG_COLORS) {
            vComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        }
        /*****************/

        // ProMode --- start
        Composite vProHeadingComposite = new Composite(vComposite, SWT.NONE);
        vProHeadingComposite.setBackground(vContainer.getBackground());
        GridLayout vProHeadingLabelGridLayout = new GridLayout();
        vProHeadingLabelGridLayout.marginTop = 12;
        vProHeadingLabelGridLayout.marginBottom = 5;
        vProHeadingComposite.setLayout(vProHeadingLabelGridLayout);

        Label vProHeadingLabel = new Label(vProHeadingComposite, SWT.None);
        vProHeadingLabel.setText(Messages.Pro_Header);
        vProHeadingLabel.setFont(aButtonFont);
        vProHeadingLabel.setBackground(vContainer.getBackground());
        vProHeadingLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        Composite vProTextComposite = new Composite(vComposite, SWT.NONE);
        vProTextComposite.setBackground(vContainer.getBackground());
        GridLayout vProTextLabelGridLayout = new GridLayout();
        vProTextLabelGridLayout.marginTop = 12;
        vProTextLabelGridLayout.marginBottom = 5;
        vProTextComposite.setLayout(vProTextLabelGridLayout);

        Label vProTextLabel = new Label(vProTextComposite, SWT.None);
        vProTextLabel.setText(Messages.Pro_Info);
        vProTextLabel.setFont(aNormalFont);
        vProTextLabel.setBackground(vContainer.getBackground());
        vProTextLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // on startup fields indicates that the fields will be always displayed
        Composite vOnStartupFieldsComposite = new Composite(vComposite, SWT.NONE);
        vOnStartupFieldsComposite.setBackground(vContainer.getBackground());
        GridLayout vOnStartupFieldsCompositeGridLayout = new GridLayout();
        vOnStartupFieldsCompositeGridLayout.marginTop = 0;
        vOnStartupFieldsCompositeGridLayout.marginBottom = 5;
        vOnStartupFieldsCompositeGridLayout.numColumns = 1;
        vOnStartupFieldsComposite.setLayout(vOnStartupFieldsCompositeGridLayout);
        // FILL_HORIZONTAL makes the field block take the full width of the form column, so the
        // text fields stretch with the dialog.
        vOnStartupFieldsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite vUsernameComposite = new Composite(vOnStartupFieldsComposite, SWT.NONE);
        vUsernameComposite.setBackground(vContainer.getBackground());
        GridLayout vUsernameCompositeGridLayout = new GridLayout();
        vUsernameCompositeGridLayout.marginTop = 0;
        vUsernameCompositeGridLayout.marginBottom = 2;
        vUsernameComposite.setLayout(vUsernameCompositeGridLayout);
        vUsernameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label vUsernameLabel = new Label(vUsernameComposite, SWT.NONE);
        vUsernameLabel.setText(Messages.Pro_LogInUser);
        vUsernameLabel.setFont(aSmallFont);
        vUsernameLabel.setBackground(vContainer.getBackground());
        vUsernameLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // Username
        aUsernameText = new Text(vUsernameComposite, SWT.BORDER);
        aUsernameText.setBackground(vContainer.getBackground());
        aUsernameText.setFont(aNormalFont);
        aUsernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aUsernameText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        // Pressing Enter in the username field submits the same way as the login button.
        aUsernameText.addKeyListener(getKeyListener());

        Composite vPasswordComposite = new Composite(vOnStartupFieldsComposite, SWT.NONE);
        vPasswordComposite.setBackground(vContainer.getBackground());
        GridLayout vPasswordCompositeGridLayout = new GridLayout();
        vPasswordCompositeGridLayout.marginTop = 0;
        vPasswordCompositeGridLayout.marginBottom = 2;
        vPasswordComposite.setLayout(vPasswordCompositeGridLayout);
        vPasswordComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label vPasswordLabel = new Label(vPasswordComposite, SWT.NONE);
        vPasswordLabel.setText(Messages.Pro_LogInPassword);
        vPasswordLabel.setFont(aSmallFont);
        vPasswordLabel.setBackground(vContainer.getBackground());
        vPasswordLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // Password
        aPasswordText = new Text(vPasswordComposite, SWT.BORDER | SWT.PASSWORD);
        aPasswordText.setBackground(vContainer.getBackground());
        aPasswordText.setFont(aNormalFont);
        aPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aPasswordText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aPasswordText.addKeyListener(getKeyListener());

        // A plain Label styled as a link: bold, in the button color, with a hand cursor and a
        // mouse listener instead of a hyperlink widget.
        Label vForgotLink = new Label(vPasswordComposite, SWT.NONE);
        vForgotLink.setFont(aBoldFont);
        vForgotLink.setBackground(vContainer.getBackground());
        vForgotLink.setForeground(aButtonColor);
        vForgotLink.setText(Messages.Pro_ForgotPassword);
        vForgotLink.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        MouseListener vMouseListener = new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
                // Empty method.
            }

            @Override
            public void mouseDown(MouseEvent pE) {
                // Opens the reset page in the system's default program for the URL and then leaves
                // the dialog the same way Cancel does.
                Program.launch(RepairClientUtils.buildUrl(RESET_PASSWORD_PATH));
                // In fallback mode the plain LoginEvent also reaches this dialog's own listener,
                // which closes the dialog, so both branches end with it closed.
                if (aFallbackToDefaultLogin) {
                    getEventService().postEvent(new LoginEvent());
                } else {
                    closeDialog();
                }
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Empty method.
            }
        };
        vForgotLink.addMouseListener(vMouseListener);
        GridData vForgotLinkGridData = new GridData(GridData.FILL_HORIZONTAL);
        // Overrides the FILL alignment set by FILL_HORIZONTAL, so the link sits at the trailing
        // edge of the row while the cell still takes the full width.
        vForgotLinkGridData.horizontalAlignment = SWT.END;
        vForgotLink.setLayoutData(vForgotLinkGridData);

        aErrorComposite = new Composite(vOnStartupFieldsComposite, SWT.NONE);
        aErrorComposite.setBackground(vContainer.getBackground());

        GridLayout vErrorCompositeGridLayout = new GridLayout();
        vErrorCompositeGridLayout.marginTop = 12;
        vErrorCompositeGridLayout.marginBottom = 5;
        aErrorComposite.setLayout(vErrorCompositeGridLayout);
        GridData vErrorCompositeGridData = new GridData();
        vErrorCompositeGridData.heightHint = 60;
        aErrorComposite.setLayoutData(vErrorCompositeGridData);

        // assign 60 to the height-hint to reserve that area for the message on the GUI

        aErrorTextLabel = new Label(aErrorComposite, SWT.None);
        // This text is replaced by showErrorMessage with the message carried by the failed
        // LoginResultEvent.
        aErrorTextLabel.setText(Messages.Pro_LogIn_Error_IncorrectUserNamePassword);
        aErrorTextLabel.setFont(aBoldFont);
        aErrorTextLabel.setBackground(vContainer.getBackground());
        aErrorTextLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));

        // Hidden rather than removed, so the reserved height keeps the layout from jumping when an
        // error appears.
        aErrorComposite.setVisible(aLoginFailed);

        // ProMode --- end

        // Login button
        Composite vBottomComposite = new Composite(vContainer, SWT.NONE);
        vBottomComposite.setBackground(vContainer.getBackground());

        GridLayout vBottomCompositeGridLayout = new GridLayout();
        vBottomCompositeGridLayout.marginTop = 0;
        vBottomCompositeGridLayout.marginBottom = 0;
        vBottomCompositeGridLayout.numColumns = 2;
        vBottomComposite.setLayout(vBottomCompositeGridLayout);
        vBottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite vButtonsComposite = new Composite(vBottomComposite, SWT.NONE);
        RowLayout vButtonsLayout = new RowLayout();
        vButtonsLayout.spacing = 11;
        vButtonsComposite.setLayout(vButtonsLayout);

        GridData vButtonsGridData = new GridData();
        // Taking the spare width and aligning to the end pushes the button row to the trailing
        // edge; the top indent is 16 pixels scaled and rounded like the spacing above.
        vButtonsGridData.grabExcessHorizontalSpace = true;
        vButtonsGridData.horizontalAlignment = 3;
        vButtonsGridData.verticalAlignment = 3;
        vButtonsGridData.verticalIndent = (int) Math.round(16 * RepairClientUtils.COEFF_700_VS_600);
        vButtonsComposite.setLayoutData(vButtonsGridData);

        vButtonsComposite.setBackground(vContainer.getBackground());

        // Buttons are added to the RowLayout in creation order, so the row reads Cancel, then Log
        // off if shown, then Log in.
        final Button vCancelButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        vCancelButton.setBackgroundColor(aButtonDisabledColor);
        vCancelButton.setSelectedBackgroundColor(aButtonFocusedColor);
        vCancelButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        vCancelButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        vCancelButton.setFont(aButtonFont);
        vCancelButton.setText(Messages.Global_NavigationCancel);

        vCancelButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (aFallbackToDefaultLogin) {
                    getEventService().postEvent(new LoginEvent());
                } else {
                    closeDialog();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Empty method.
            }
        });

        // Checked only here, so changing aShowLogOff after the area is built does not add or
        // remove the button.
        if (aShowLogOff) {
            aLogOffButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
            aLogOffButton.setBackgroundColor(aButtonDisabledColor);
            aLogOffButton.setSelectedBackgroundColor(aButtonFocusedColor);
            aLogOffButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
            aLogOffButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            aLogOffButton.setFont(aButtonFont);
            aLogOffButton.setText(Messages.Pro_LogOff);

            aLogOffButton.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Posts a LoginEvent with no credentials; this dialog's own listener then
                    // closes it.
                    getEventService().postEvent(new LoginEvent());
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // Empty method.
                }
            });
        }

        // The only button with a disabled color set, and the only one styled with the primary
        // button color and white text.
        final Button vLogInButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        vLogInButton.setBackgroundColor(aButtonColor);
        vLogInButton.setSelectedBackgroundColor(aButtonFocusedColor);
        vLogInButton.setDisabledColor(aButtonDisabledColor);
        vLogInButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        vLogInButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        vLogInButton.setFont(aButtonFont);
        vLogInButton.setText(Messages.Pro_LogIn);

        vLogInButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Goes through the same guarded path as Enter, so a second click while a login is
                // running does nothing.
                login();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Empty method.
            }
        });

        // System cursors are shared by the display and are not disposed here.
        Cursor vHandCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
        vCancelButton.setCursor(vHandCursor);
        vLogInButton.setCursor(vHandCursor);
        if (aLogOffButton != null) {
            aLogOffButton.setCursor(vHandCursor);
        }

        // Registered after all widgets exist, because the handler reaches aErrorComposite and
        // aLogOffButton through queued tasks.
        init();
        BidiUtils.applyTextDirection(vContainer, "default");
        // Paired with removeMouseListener in dispose, which runs when the dialog closes.
        addMouseListener(vContainer);
        return vContainer;
    }

    private KeyListener getKeyListener() {
        // Built once so that both text fields share a single instance.
        if (aKeyListener == null) {
            aKeyListener = new KeyListener() {

                @Override
                public void keyReleased(KeyEvent e) {
                    // Empty method.
                }

                @Override
                public void keyPressed(KeyEvent pEvent) {
                    // Only the SWT.CR key code triggers a login; other keys go to the text field
                    // unchanged.
                    if (pEvent.keyCode == SWT.CR) {
                        login();
                    }
                }
            };
        }
        return aKeyListener;
    }

    public void setShowLogOffButton(boolean pShowLogOff) {
        // Must be called before the dialog area is built to have any effect.
        aShowLogOff = pShowLogOff;
    }

    /**
     * Registers the listener that drives the dialog from login events. Any LoginEvent closes the
     * dialog. A failed result shows its message and drops the log off button, and the listener
     * stays registered while the dialog is open so the user can retry. A successful result
     * unregisters it, then either closes or opens the password change dialog. Closing the dialog
     * unregisters it unless its own login is running. Each call adds another listener.
     */
    protected void init() {
        aEventListener = new EventListener() {

            @Override
            public void handleEvent(Event pEvent) {
                if (pEvent instanceof LoginEvent) {
                    // login() itself posts a LoginEvent, so submitting also closes the dialog;
                    // close then keeps the listener because aOngoingLogin is still set, and the
                    // result still reaches this handler.
                    closeDialog();
                }
                if (pEvent instanceof LoginResultEvent) {
                    LoginResultEvent vEvent = (LoginResultEvent) pEvent;
                    if (vEvent.getLoginFailed()) {
                        // Clearing the flag lets the user submit again and lets a later close
                        // unregister the listener.
                        aOngoingLogin = false;
                        // A dialog already closed by the login drops its listener here, one still
                        // closing drops it in close().
                        if (getShell() == null) {
                            getEventService().removeEventListener(this);
                        }
                        // Shows the server's message in place of the default text; the update is
                        // queued and skipped if the error area is already disposed.
                        showErrorMessage(true, vEvent.getMessage());
                        // After a failed login the log off button is removed, since the session it
                        // would end is no longer valid.
                        if (aShowLogOff) {
                            hideLogOff();
                        }
                    } else {
                        if (vEvent.requirePasswordChange()) {
                            // Unregistered before the queued task runs, so later events no longer
                            // reach this dialog.
                            getEventService().removeEventListener(this);
                            // The new dialog is created on the display thread; this dialog is
                            // closed only after open returns.
                            Display.getDefault().asyncExec(() -> {
                                ProLoginUpdatePasswordDialog vDialog = new ProLoginUpdatePasswordDialog(
                                        getShell(), vEvent.getUserName(), vEvent.getPassword(),
                                        vEvent.getMessage());
                                vDialog.open();
                                closeDialog();
                            });
                        } else {
                            // On a plain success the listener is removed first, so the close that
                            // follows does not depend on aOngoingLogin.
                            getEventService().removeEventListener(this);
                            closeDialog();
                        }
                    }
                }
            }

        };
        // Registered for AbstractEvent so that every event subtype reaches the handler, which
        // filters by instanceof.
        getEventService().addEventListener(aEventListener, AbstractEvent.class);
    }

    private void hideLogOff() {
        // Queued onto the display thread, because the result event that triggers it may be handled
        // elsewhere.
        Display.getDefault().asyncExec(() -> {
            if (aLogOffButton != null && !aLogOffButton.isDisposed()) {
                // Cleared together with the dispose so that later failures do not try to hide the
                // button again.
                aShowLogOff = false;
                Composite vParent = aLogOffButton.getParent();
                aLogOffButton.dispose();
                aLogOffButton = null;
                // Both the button row and its parent are laid out again so the freed width is
                // handed back to the remaining buttons.
                vParent.layout(true, true);
                vParent.getParent().layout(true, true);
            }
        });
    }

    @Override
    protected boolean canHandleShellCloseEvent() {
        return false;
    }

    @Override
    public boolean close() {
        // Resources are released before the base close runs.
        // While its own login runs the listener stays: the result may open the password change
        // dialog.
        if (aEventListener != null && !aOngoingLogin) {
            getEventService().removeEventListener(aEventListener);
        }
        // Releases the fonts and colors and detaches the mouse listener before the widgets are
        // torn down by the base close.
        dispose();
        return super.close();
    }

    /**
     * The requested style is ignored and ALWAYS_ON_TOP_AND_MODAL is always passed on.
     */
    @Override
    protected void setShellStyle(int pStyle) {
        super.setShellStyle(ALWAYS_ON_TOP_AND_MODAL);
    }

    private void showErrorMessage(final boolean pShow, final String pMessage) {
        // Queued for the display thread; the disposal check drops the update when the dialog
        // closed before the task ran.
        Display.getDefault().asyncExec(() -> {
            if (aErrorComposite != null && !aErrorComposite.isDisposed()) {
                aErrorTextLabel.setText(pMessage);
                // Packing sizes the label to the new text, and requestLayout makes the parent fit
                // it inside the 60 pixel area.
                aErrorTextLabel.pack();
                aErrorTextLabel.requestLayout();
                // Calling with false and an empty message, as login() does, hides the area while
                // its reserved height stays in place.
                aErrorComposite.setVisible(pShow);
            }
        });
    }

    private void closeDialog() {
        // Deferred so the close runs on the display thread after the current event handler has
        // returned.
        Display.getDefault().asyncExec(this::close);
    }

    private void login() {
        // Ignores repeat submissions until a failed result clears the flag.
        if (aOngoingLogin) {
            return;
        }
        aOngoingLogin = true;
        // Hides any earlier error before the new attempt is posted.
        showErrorMessage(false, "");
        getEventService().postEvent(new LoginEvent(aUsernameText.getText(), aPasswordText.getText()));
    }

    private EventService getEventService() {
        // Looks the service up again on every call from this bundle's context instead of keeping a
        // reference.
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(EventService.class);
    }

    private void dispose() {
        // Relies on configureShell having created all nine resources.
        aSmallFont.dispose();
        aNormalFont.dispose();
        aItalicFont.dispose();
        aButtonFont.dispose();
        aBoldFont.dispose();
        aButtonColor.dispose();
        aGrayTextColor.dispose();
        aButtonDisabledColor.dispose();
        aButtonFocusedColor.dispose();
        // Undoes the addMouseListener call made at the end of createDialogArea.
        removeMouseListener();
    }
}
