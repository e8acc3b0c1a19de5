/*
 * Shows license text in an embedded browser with Cancel and Agree buttons below it, as a dialog
 * built on DialogBase. configureShell creates the fonts and colors that createDialogArea later
 * applies, so it has to run first; otherwise those fields are still null when the widgets are
 * styled. Cancel releases those resources through dispose() and then closes the parent shell,
 * while Agree hands off to the inherited okPressed. Every navigation the browser attempts is
 * cancelled and passed to Program.launch instead.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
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

/**
 * The graphics resources held in the fields below belong to this dialog and are released together
 * in dispose().
 */
public class LicenseAgreementDialog extends DialogBase {

    /**
     * Arial at 11 points scaled by the font zoom, used for the browser.
     */
    private Font aNormalFont;
    /**
     * Arial at 14 points scaled by the font zoom, shared by the title and both buttons.
     */
    private Font aButtonFont;
    private Color aButtonColor;
    private Color aButtonDisabledColor;
    private Color aButtonFocusedColor;
    /**
     * Applied to all four outer margins of the dialog area, not only the horizontal ones.
     */
    private int aHorizontalMargin = 20;
    /**
     * Passed unchanged to Browser.setUrl, so it must be a location the browser can load.
     */
    private String aHtmlFile;
    /**
     * Width and height hints for the browser in pixels; the rest of the dialog is sized around
     * them.
     */
    private int aWidth;
    private int aHeight;

    public LicenseAgreementDialog(final Shell pShell, final String pHtmlFile, final int pWidth,
            final int pHeight) {
        super(pShell);
        this.aHtmlFile = pHtmlFile;
        this.aWidth = pWidth;
        this.aHeight = pHeight;
    }

    @Override
    protected void configureShell(final Shell pShell) {
        super.configureShell(pShell);

        // Clears any icon the superclass may have set on the shell.
        pShell.setImage(null);

        aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
        aButtonDisabledColor = new Color(Display.getDefault(), ClientGUI.aButtonDisabledRGB);
        aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);

        // The cast truncates, so a zoom of 1.5 gives (int) 16.5 = 16 points, not 17.
        aNormalFont = new Font(Display.getDefault(), new FontData("Arial",
                (int) (11 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
        aButtonFont = new Font(Display.getDefault(), new FontData("Arial",
                (int) (14 * RepairClientUtils.getFontZoom()), SWT.NORMAL));

    }

    @Override
    protected Control createDialogArea(final Composite pParent) {

        final Cursor vHandCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

        // Container
        Composite vContainer = (Composite) super.createDialogArea(pParent);
        GridLayout vGridLayout = (GridLayout) vContainer.getLayout();
        // Rounds the scaled spacing to whole pixels; a coefficient of 1.5, for example, gives
        // Math.round(30.0) = 30.
        vGridLayout.verticalSpacing =
                (int) Math.round(20 * RepairClientUtils.COEFF_700_VS_600);

        vGridLayout.marginLeft = aHorizontalMargin;
        vGridLayout.marginRight = aHorizontalMargin;
        vGridLayout.marginTop = aHorizontalMargin;
        vGridLayout.marginBottom = aHorizontalMargin;
        // GridLayout adds marginWidth and marginHeight on top of the per-side margins, so zeroing
        // them leaves exactly 20 pixels on each side.
        vGridLayout.marginWidth = 0;
        vGridLayout.marginHeight = 0;
        vContainer.setLayout(vGridLayout);
        // White is the reference background that the title, browser and button areas copy below;
        // DEBUG_COLORS overrides it so layout bounds become visible.
        vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        if (ClientGUI.DEBUG_COLORS) {
            vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
        }

        // Title
        Composite vTopComposite = new Composite(vContainer, aHorizontalMargin);
        RowLayout vTopCompositeLayout = new RowLayout();
        vTopCompositeLayout.spacing = 20;
        vTopCompositeLayout.center = true;
        vTopCompositeLayout.marginWidth = 4;
        vTopCompositeLayout.marginHeight = 4;
        vTopComposite.setLayout(vTopCompositeLayout);
        vTopComposite.setBackground(vContainer.getBackground());

        Label vTitle = new Label(vTopComposite, SWT.NONE);
        vTitle.setText(Messages.LicenseAgreementDialog_Title);
        vTitle.setFont(aButtonFont);
        vTitle.setBackground(vContainer.getBackground());
        vTitle.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        // Browser composite
        Composite vBrowserComposite = new Composite(vContainer, SWT.NONE);
        GridLayout vLayout = new GridLayout();
        vLayout.marginWidth = 4;
        vLayout.marginHeight = 4;
        vBrowserComposite.setLayout(vLayout);
        GridData vImageGd = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
        // Overrides the span of 1 given to the constructor, so the browser area takes two columns
        // of the container grid.
        vImageGd.horizontalSpan = 2;
        // Scaled the same way as the container spacing, adding extra room between the title and
        // the license text.
        vImageGd.verticalIndent = (int) Math.round(24 * RepairClientUtils.COEFF_700_VS_600);
        vBrowserComposite.setLayoutData(vImageGd);
        vBrowserComposite.setBackground(vContainer.getBackground());
        if (ClientGUI.DEBUG_COLORS) {
            vBrowserComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
        }

        // Browser showing the license text; links open in the system program
        Browser vBrowser = new Browser(vBrowserComposite, SWT.NO_FOCUS);
        GridData gd_browser = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
        // The hints become the browser's preferred size, which drives the computed size of the
        // dialog.
        gd_browser.widthHint = aWidth;
        gd_browser.heightHint = aHeight;
        vBrowser.setLayoutData(gd_browser);
        vBrowser.setUrl(aHtmlFile);
        vBrowser.setFont(aNormalFont);
        vBrowser.setBackground(vContainer.getBackground());
        vBrowser.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        vBrowser.addLocationListener(new LocationListener() {

            @Override
            public void changing(final LocationEvent event) {
                // With doit set to false the browser itself never navigates; the requested
                // location goes to the platform's associated program instead.
                event.doit = false;
                Program.launch(event.location);
            }

            @Override
            public void changed(final LocationEvent event) {
            }
        });

        Composite vBottomComposite = new Composite(vContainer, SWT.NONE);
        vBottomComposite.setBackground(vContainer.getBackground());

        GridLayout vBottomCompositeGridLayout = new GridLayout();
        vBottomCompositeGridLayout.marginTop = 0;
        vBottomCompositeGridLayout.marginBottom = 0;

        vBottomCompositeGridLayout.numColumns = 2;
        vBottomComposite.setLayout(vBottomCompositeGridLayout);
        // FILL_HORIZONTAL stretches the bottom row across the dialog, giving the buttons composite
        // room to align right.
        vBottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Cancel / Agree buttons composite
        Composite vButtonsComposite = new Composite(vBottomComposite, SWT.NONE);

        RowLayout vButtonsLayout = new RowLayout();
        vButtonsLayout.spacing = 11;
        vButtonsComposite.setLayout(vButtonsLayout);

        GridData vButtonsGridData = new GridData();
        // Grabbing the spare width and aligning to END pushes the buttons to the bottom right
        // corner.
        vButtonsGridData.grabExcessHorizontalSpace = true;
        vButtonsGridData.horizontalAlignment = GridData.END;
        vButtonsGridData.verticalAlignment = GridData.END;
        vButtonsGridData.verticalIndent =
                (int) Math.round(16 * RepairClientUtils.COEFF_700_VS_600);

        vButtonsComposite.setLayoutData(vButtonsGridData);
        vButtonsComposite.setBackground(vContainer.getBackground());

        // The custom Button takes its inner padding from ClientGUI, so both buttons share one size
        // style.
        Button aCancelButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        // Cancel uses the disabled color as its normal background so that it reads as the
        // secondary action next to Agree.
        aCancelButton.setBackgroundColor(aButtonDisabledColor);
        aCancelButton.setSelectedBackgroundColor(aButtonFocusedColor);
        aCancelButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aCancelButton
                .setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aCancelButton.setFont(aButtonFont);
        aCancelButton.setText(Messages.Global_NavigationCancel);
        aCancelButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Resources are released before the shell closes, so nothing drawn afterwards may
                // use these fonts or colors.
                dispose();
                pParent.getShell().close();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
            }
        });

        Button aAgreeButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
        aAgreeButton.setBackgroundColor(aButtonColor);
        aAgreeButton.setSelectedBackgroundColor(aButtonFocusedColor);
        aAgreeButton.setDisabledColor(aButtonDisabledColor);
        aAgreeButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aAgreeButton
                .setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        aAgreeButton.setFont(aButtonFont);
        aAgreeButton.setText(Messages.LicenseAgreementDialog_Agree);
        aAgreeButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Agree goes through the inherited okPressed rather than closing the shell
                // directly, so the dialog's accept handling applies.
                okPressed();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
            }
        });

        // The hand cursor is a system cursor owned by the display, which is why dispose() does not
        // release it.
        aCancelButton.setCursor(vHandCursor);
        aAgreeButton.setCursor(vHandCursor);

        // Registered on the whole container; dispose() undoes this with removeMouseListener.
        addMouseListener(vContainer);

        return vContainer;
    }

    /**
     * Requires configureShell to have run, since every field here is created there; fonts and
     * colors are freed one by one before the mouse listener is removed.
     */
    private void dispose() {
        aNormalFont.dispose();
        aButtonFont.dispose();
        aButtonColor.dispose();
        aButtonDisabledColor.dispose();
        aButtonFocusedColor.dispose();
        removeMouseListener();
    }
}
