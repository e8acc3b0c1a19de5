package com.velnenor.swup.ma.client.repair.dialogs;

import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks for proxy credentials. After it closes, callers read the typed values through
 * getUserName and getPassword. It only accepts the input when both fields hold non-blank text.
 */
public class ProxyLoginDialog extends DialogBase {

    private Text aUserNameText;
    private Text aPasswordText;
    private String aUserName;
    private String aPassword;
    private Font aButtonFont;
    private Color aButtonColor;
    private Color aButtonDisabledColor;
    private Color aButtonFocusedColor;
    private Font aSmallFont;
    private Font aNormalFont;
    private KeyListener aKeyListener;

    public ProxyLoginDialog(Shell pParentShell) {
        super(pParentShell);
    }

    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);
        // The shell shows no window icon.
        pShell.setImage(null);
        aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
        aButtonDisabledColor = new Color(Display.getDefault(), ClientGUI.aButtonDisabledRGB);
        aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);
        // Font sizes scale with the zoom factor and the cast truncates. For example, a zoom of
        // 1.25 gives 14 * 1.25 = 17.5, which becomes 17, and 9 * 1.25 = 11.25, which becomes 11.
        aButtonFont = new Font(Display.getDefault(), new FontData("Arial", //$NON-NLS-1$
                (int)(14.0 * RepairClientUtils.getFontZoom()) , SWT.NORMAL));
        aSmallFont = new Font(Display.getDefault(), new FontData("Arial", //$NON-NLS-1$
                (int)(9.0 * RepairClientUtils.getFontZoom()) , SWT.NORMAL));
        aNormalFont = new Font(Display.getDefault(), new FontData("Arial", //$NON-NLS-1$
                (int)(11.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
        pShell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ProxyLoginDialog.this.dispose();
            }
        });

    }

    @Override
    protected Control createDialogArea(final Composite pParent) {
        Composite vTop = (Composite)super.createDialogArea(pParent);
        BidiUtils.setBidiSupport(true);
        BidiUtils.setTextDirection("auto"); //$NON-NLS-1$

        GridLayout vGridLayout = (GridLayout)vTop.getLayout();
        // The spacing is rounded rather than truncated, unlike the font sizes above.
        vGridLayout.verticalSpacing = (int) Math.round(
                20.0 * RepairClientUtils.COEFF_700_VS_600);
        vGridLayout.marginLeft = 20;
        vGridLayout.marginRight = 20;
        vGridLayout.marginTop = 20;
        vGridLayout.marginBottom = 20;
        // GridLayout adds marginWidth and marginHeight to the per-side margins. Zeroing them keeps
        // each side at exactly 20 pixels.
        vGridLayout.marginWidth = 0;
        vGridLayout.marginHeight = 0;

        vTop.setLayout(vGridLayout);
        vTop.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        Composite vTopComposite = new Composite(vTop, SWT.NONE);
        RowLayout vTopCompositeLayout = new RowLayout();
        vTopCompositeLayout.spacing = 20;
        vTopCompositeLayout.center = true;
        vTopComposite.setLayout(vTopCompositeLayout);
        // The child composites copy vTop's white background so no default grey shows between
        // widgets.
        vTopComposite.setBackground(vTop.getBackground());

        Label vTitleLabel = new Label(vTopComposite, SWT.NONE);
        vTitleLabel.setText(Messages.ProxyLoginDialog_ProxyAuthentication);
        vTitleLabel.setFont(aButtonFont);
        vTitleLabel.setBackground(vTop.getBackground());
        vTitleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        Composite vComposite = new Composite(vTop, SWT.NONE);
        vComposite.setBackground(vTop.getBackground());
        GridLayout vCompositeGridLayout = new GridLayout();
        vCompositeGridLayout.marginTop = 0;
        vCompositeGridLayout.marginBottom = 5;
        vComposite.setLayout(vCompositeGridLayout);
        vComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // User name composite
        Composite vUserNameComposite = new Composite(vComposite, SWT.NONE);
        vUserNameComposite.setBackground(vTop.getBackground());
        GridLayout vUserNameCompositeGridLayout = new GridLayout();
        vUserNameCompositeGridLayout.marginTop = 0;
        vUserNameCompositeGridLayout.marginBottom = 2;
        vUserNameComposite.setLayout(vUserNameCompositeGridLayout);
        vUserNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label userNameLabel = new Label(vUserNameComposite, SWT.NONE);
        userNameLabel.setBackground(vTop.getBackground());
        userNameLabel.setText(Messages.ProxyLoginDialog_UserName);
        userNameLabel.setFont(aSmallFont);
        userNameLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        aUserNameText = new Text(vUserNameComposite, SWT.BORDER);
        aUserNameText.setFont(aNormalFont);
        aUserNameText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aUserNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aUserNameText.addKeyListener(getKeyListener(pParent));

        // Password composite
        Composite vPasswordComposite = new Composite(vComposite, SWT.NONE);
        vPasswordComposite.setBackground(vTop.getBackground());
        GridLayout vPasswordCompositeGridLayout = new GridLayout();
        vPasswordCompositeGridLayout.marginTop = 5;
        vPasswordCompositeGridLayout.marginBottom = 2;
        vPasswordComposite.setLayout(vPasswordCompositeGridLayout);
        vPasswordComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label passwordLabel = new Label(vPasswordComposite, SWT.NONE);
        passwordLabel.setBackground(vTop.getBackground());
        passwordLabel.setText(Messages.ProxyLoginDialog_PasswordLabel);
        passwordLabel.setFont(aSmallFont);
        passwordLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        aPasswordText = new Text(vPasswordComposite, SWT.BORDER | SWT.PASSWORD);
        aPasswordText.setFont(aNormalFont);
        aPasswordText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        aPasswordText.addKeyListener(getKeyListener(pParent));

        // Placing stored values into text fields
        aUserNameText.setText(aUserName == null ? "" : aUserName); //$NON-NLS-1$
        // A null stored value becomes an empty field. Values saved by an earlier OK reappear when
        // the dialog opens again.
        aPasswordText.setText(aPassword == null ? "" : aPassword); //$NON-NLS-1$

        Composite vBottomComposite = new Composite(vTop, SWT.NONE);
        vBottomComposite.setBackground(vTop.getBackground());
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
        // Grabbing the spare width together with END alignment pushes the buttons to the
        // bottom-right corner.
        vButtonsGridData.grabExcessHorizontalSpace = true;
        vButtonsGridData.horizontalAlignment = GridData.END;
        vButtonsGridData.verticalAlignment = GridData.END;
        vButtonsGridData.verticalIndent = (int) Math.round(16.0
                * RepairClientUtils.COEFF_700_VS_600);
        vButtonsComposite.setLayoutData(vButtonsGridData);
        vButtonsComposite.setBackground(vTop.getBackground());

        final Button aCancelButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        aCancelButton.setBackgroundColor(aButtonDisabledColor);
        aCancelButton.setSelectedBackgroundColor(aButtonFocusedColor);
        aCancelButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aCancelButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aCancelButton.setFont(aButtonFont);
        aCancelButton.setText(Messages.Global_NavigationCancel);
        aCancelButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The fonts and colours are released before the shell closes, matching the Esc
                // path in the key listener.
                ProxyLoginDialog.this.dispose();
                pParent.getShell().close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });


        final Button aOKButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        aOKButton.setBackgroundColor(aButtonColor);
        aOKButton.setSelectedBackgroundColor(aButtonFocusedColor);
        aOKButton.setDisabledColor(aButtonDisabledColor);
        aOKButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aOKButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aOKButton.setFont(aButtonFont);
        aOKButton.setText(Messages.Global_NavigationOK);
        aOKButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
               save();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // This runs after every widget has been created, so the direction reaches the whole tree
        // under vTop.
        BidiUtils.applyTextDirection(vTop, "default"); //$NON-NLS-1$
        return vTop;
    }

    public String getPassword() {
        return aPassword;
    }

    public String getUserName() {
        return aUserName;
    }

    protected void save() {
        // Both fields are copied before the check, so a rejected attempt still changes what the
        // getters return.
        aUserName = aUserNameText.getText();
        aPassword = aPasswordText.getText();
        // A field that is empty or holds only whitespace is rejected. The stored strings keep the
        // spaces exactly as typed, because only this check trims them.
        if (aUserName.trim().length() !=0 && aPassword.trim().length() != 0) {
            // values would be sent back to the caller
            this.okPressed();
            this.dispose();
        } else {
           RCMessageDialog.showMessage(Display.getDefault(), Messages.ProxyLoginDialog_InvalidLoginMessage);
        }
    }

    /**
     * Releases the six fonts and colours created in configureShell. Each one made with new holds a
     * native handle that SWT frees only on an explicit dispose. This must run only when no widget
     * will paint with them again.
     */
    private void dispose() {
        aButtonFont.dispose();
        aSmallFont.dispose();
        aNormalFont.dispose();
        aButtonColor.dispose();
        aButtonDisabledColor.dispose();
        aButtonFocusedColor.dispose();
    }

    /**
     * Both text fields share one listener, created on the first call. Enter in either field does
     * the same as OK, and Esc does the same as Cancel.
     */
    private KeyListener getKeyListener(final Composite pParent) {
        if (aKeyListener == null) {
            aKeyListener = new KeyListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                }
                @Override
                public void keyPressed(KeyEvent pEvent) {
                    if (pEvent.keyCode == SWT.CR) {
                        save();
                    } else if(pEvent.keyCode == SWT.ESC) {
                        dispose();
                        pParent.getShell().close();
                    }
                }

            };
        }
        return aKeyListener;
    }
}
