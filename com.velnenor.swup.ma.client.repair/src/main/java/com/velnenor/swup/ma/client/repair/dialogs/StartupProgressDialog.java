package com.velnenor.swup.ma.client.repair.dialogs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.swup.ma.client.repair.components.ProgressBar;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import java.net.URL;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Class for displaying the client progress bar for operations.
 *
 */
public class StartupProgressDialog extends DialogBase implements ProgressMonitor {

    /**
     * Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The dialogs shell.
     */
    private Shell aShell;

    /**
     * Flag that tells if this progress dialog is open or not.
     */
    private boolean aIsOpen;

    /**
     * The text of the dialog.
     */
    private String aDialogText;

    /**
     * The name of the task being shown by this progress dialog.
     */
    private String aTaskName;

    /**
     * An Image with the Sony logo.
     */
    private Image aSonyImage;

    /**
     * The progress task name label.
     */
    private Label aProgressTaskNameLabel;

    /**
     * A font normal font size.
     */
    private Font aNormalFont;

    /**
     * A font.
     */
    private Font aStepperBoldFont;

    /**
     * The color of the end of the of the progress bar fill.
     */
    private Color aProgressEndColor;

    /**
     * The color of the start of the of the progress bar fill.
     */
    private Color aDarkerProgressStartColor;

    /**
     * Specifies the dialogs width.
     */
    private int aWidth;

    /**
     * Specifies the dialogs height.
     */
    private int aHeight;

    /**
     * This determines the margin of the dialog. It is used to make sure that
     * the content of the dialog is not too close to its border.
     */
    private int aHorizontalMargin = 50;

    /**
     * Progress value in percentage.
     */
    private int aProgressValueInPercent;

    /**
     * The current value of the progress bar.
     */
    private int aProgressValue;

    /**
     * The maximum value of the progress bar.
     */
    private long aProgressBarMaximum;

    /**
     * Boolean to tell if the progress bar color has been changed.
     */
    private boolean aProgressColorChanged;

    /**
     * Sub composite for all progress content.
     */
    private Composite aProgressSubComposite;

    /**
     * The actual progress bar of the dialog.
     */
    private ProgressBar aProgressBar;

    /**
     * Constructor.
     *
     * @param pShell
     *            the parent shell,
     * @param pDialogText
     *            the text to display in the dialog.
     * @param pInitialTaskName
     *            the text to display below the normal text, to indicate what
     *            progress step is being executed.
     * @param pWidth
     *            the desired width of the dialog.
     * @param pHeight
     *            the desired height of the dialog.
     */
    public StartupProgressDialog(Shell pShell, String pDialogText, String pInitialTaskName, int pWidth, int pHeight) {
        super(pShell);
        aDialogText = pDialogText;
        aTaskName = pInitialTaskName;
        aShell = pShell;

        aWidth = pWidth;
        aHeight = pHeight;

        setBlockOnOpen(false);
    }

    @Override
    protected void setShellStyle(int pShellStyle) {
        // The requested style is ignored and this fixed value is always used, so neither callers
        // nor the superclass can change the shell style.
        super.setShellStyle(ALWAYS_ON_TOP_AND_MODAL);
    }

    @Override
    public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
        // syncExec blocks until the dialog is open on the UI thread; setBlockOnOpen(false) lets
        // open() return there instead of waiting for the dialog to close.
        aShell.getDisplay().syncExec(() -> open());
        // This must precede setTaskName, which does nothing while the dialog is not marked open.
        aIsOpen = true;

        // Only the raw value is reset; the cached percent keeps its old value, so a repeated task
        // that starts at the same percent skips its first redraw.
        aProgressValue = 0;
        setTaskName(pName);
        setWorkRemaining(pTotalWork);
    }

    @Override
    public void worked(int pProgress) {
        // Deltas accumulate without a clamp, so work beyond the maximum yields percents above 100.
        aProgressValue = aProgressValue + pProgress;
        setProgress(aProgressValue);
    }

    @Override
    public void setWorkRemaining(int pMaximum) {
        // This replaces the maximum outright and subtracts nothing already worked, so the percent
        // is always the total worked divided by this number.
        aProgressBarMaximum = pMaximum;
    }

    /**
     * Calculates the new percentage and actually sets the progress bar.
     *
     * @param pProgressValue
     *            The progress to set.
     */
    private void setProgress(int pProgressValue) {
        boolean vUpdateProgress = false;
        // The float cast avoids integer division: 3 of 8 gives 0.375 * 100 = 37.5, which rounds to
        // 38. With a maximum of 0, progress 0 gives NaN, which rounds to 0, and any positive
        // progress rounds to Integer.MAX_VALUE.
        int vNewPercent = Math.round((float) pProgressValue / aProgressBarMaximum * 100);

        // Update progress bar, only if percent value has changed.
        if (vNewPercent != aProgressValueInPercent) {
            aProgressValueInPercent = vNewPercent;
            vUpdateProgress = true;
        }

        if (vUpdateProgress && !aShell.isDisposed()) {
            // Allow the progress bar to be drawn over the percent stepper text
            if (!aProgressColorChanged && aProgressValueInPercent >= 55) {
                aShell.getDisplay().syncExec(() -> {
                    aProgressBar.setFontColor(aShell.getDisplay().getSystemColor(20));
                });
                aProgressColorChanged = true;
            }

            // The percent is read inside the lambda on the UI thread, after the shell check above
            // made outside it.
            aShell.getDisplay().syncExec(() -> {
                // Check if views are not disposed before trying to update the UI.
                if (!aProgressBar.isDisposed()) {
                    aProgressBar.setSelection(aProgressValueInPercent);
                }
            });
        }
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite vDialogMainComposite = (Composite) super.createDialogArea(pParent);

        // Add BIDI support for languages like Arabic.
        BidiUtils.setBidiSupport(true);
        BidiUtils.setTextDirection("auto");

        vDialogMainComposite.setLayoutData(new GridData(aWidth, aHeight));
        GridLayout vDialogMainGridLayout = (GridLayout) vDialogMainComposite.getLayout();
        vDialogMainGridLayout.marginWidth = 0;
        vDialogMainGridLayout.marginHeight = 0;
        vDialogMainComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        createTopComposite(vDialogMainComposite);
        createTextComposite(vDialogMainComposite);
        createProgressComposite(vDialogMainComposite);
        createBottomComposite(vDialogMainComposite);

        vDialogMainComposite.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent pEvent) {
                if (pEvent.keyCode == SWT.ESC) { // Specifically deny close by user.
                    aLogger.debug("Ignoring Escape key press, keyCode: " + pEvent.keyCode);
                }
            }
        });

        // This runs after all sections exist so the direction reaches their widgets.
        BidiUtils.applyTextDirection(vDialogMainComposite, "default");

        return vDialogMainComposite;
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Packing after the default bounds sizes the shell to its content before it is centered.
        getShell().pack();
        centerShell(getShell());
    }

    /**
     * Creates top composite for the client dialog.
     *
     * @param pParent
     *            the parent composite.
     */
    private void createTopComposite(Composite pParent) {
        Composite vTopBannerComposite = new Composite(pParent, SWT.NONE);
        vTopBannerComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        vTopBannerComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        GridLayout vTopBannerGridLayout = new GridLayout();
        // The top banner sits 10 pixels closer to each edge than the other sections: 40 instead of
        // 50.
        vTopBannerGridLayout.marginLeft = aHorizontalMargin - 10;
        vTopBannerGridLayout.marginRight = aHorizontalMargin - 10;
        vTopBannerGridLayout.marginTop = 15;
        vTopBannerGridLayout.marginBottom = 15;
        vTopBannerComposite.setLayout(vTopBannerGridLayout);

        Label vImageLabel = new Label(vTopBannerComposite, SWT.NONE);
        vImageLabel.setImage(aSonyImage);
        vImageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    }

    /**
     * Creates the text composite for the client dialog.
     *
     * @param pParent
     *            the parent composite.
     */
    private void createTextComposite(Composite pParent) {
        Composite vTextComposite = new Composite(pParent, SWT.NONE);
        vTextComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        vTextComposite.setBackground(pParent.getBackground());
        GridLayout vTextGridLayout = new GridLayout();
        vTextGridLayout.marginLeft = aHorizontalMargin;
        vTextGridLayout.marginRight = aHorizontalMargin;
        vTextComposite.setLayout(vTextGridLayout);

        Label vTextLabel = new Label(vTextComposite, 72);
        vTextLabel.setText(aDialogText);
        vTextLabel.setFont(aNormalFont);
        vTextLabel.setBackground(pParent.getBackground());
        vTextLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    }

    /**
     * Creates progress bar for the client dialog.
     *
     * @param pParent
     *            the parent composite.
     */
    private void createProgressComposite(Composite pParent) {
        aProgressSubComposite = new Composite(pParent, SWT.NONE);
        GridLayout vProgressSubCompositeLayout = new GridLayout();
        vProgressSubCompositeLayout.marginLeft = aHorizontalMargin;
        vProgressSubCompositeLayout.marginRight = aHorizontalMargin;
        aProgressSubComposite.setLayout(vProgressSubCompositeLayout);

        GridData vProgressSubCompositeGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        aProgressSubComposite.setLayoutData(vProgressSubCompositeGridData);

        aProgressSubComposite.setBackground(pParent.getBackground());
        aProgressSubComposite.pack();

        aProgressTaskNameLabel = new Label(aProgressSubComposite, SWT.NONE);
        aProgressTaskNameLabel.setText(aTaskName);
        aProgressTaskNameLabel.setFont(aNormalFont);
        aProgressTaskNameLabel.setBackground(pParent.getBackground());
        aProgressTaskNameLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        aProgressTaskNameLabel.pack();

        Composite vProgressBarComposite = new Composite(aProgressSubComposite, SWT.NONE);
        GridLayout vProgressBarGridLayout = new GridLayout();
        vProgressBarGridLayout.marginWidth = 0;
        vProgressBarGridLayout.marginHeight = 0;
        vProgressBarComposite.setLayout(vProgressBarGridLayout);
        GridData vProgressBarGridData = new GridData();
        // The bar spans the width inside both side margins: a width of 600 leaves 500.
        vProgressBarGridData.widthHint = aWidth - 2 * aHorizontalMargin;
        vProgressBarGridData.heightHint = 22;
        vProgressBarComposite.setLayoutData(vProgressBarGridData);

        aProgressBar = new ProgressBar(vProgressBarComposite, SWT.NONE);
        aProgressBar.setMinimum(0);
        aProgressBar.setMaximum(100);
        aProgressBar.setSelection(0);

        aProgressBar.setBackgroundColor(pParent.getBackground());
        aProgressBar.setProgressStartColor(aDarkerProgressStartColor);
        aProgressBar.setProgressEndColor(aProgressEndColor);
        aProgressBar.setFontColor(aShell.getDisplay().getSystemColor(17));
        aProgressBar.setFont(aStepperBoldFont);

        // Layout must run first so the bar composite has a real size to copy below.
        aProgressSubComposite.layout();
        vProgressBarComposite.layout();
        aProgressBar.setSize(
            new Point(vProgressBarComposite.getSize().x, vProgressBarComposite.getSize().y)
        );
        aProgressBar.pack();
    }

    /**
     * Creates bottom composite for the client dialog.
     *
     * @param pParent
     *            the parent composite.
     */
    private void createBottomComposite(Composite pParent) {
        Composite vBottomBannerComposite = new Composite(pParent, SWT.NONE);
        vBottomBannerComposite.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
        vBottomBannerComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        GridLayout vBottomBannerGridLayout = new GridLayout();
        vBottomBannerGridLayout.marginLeft = aHorizontalMargin;
        vBottomBannerGridLayout.marginRight = aHorizontalMargin;
        vBottomBannerGridLayout.marginTop = 15;
        vBottomBannerGridLayout.marginBottom = 15;
        vBottomBannerComposite.setLayout(vBottomBannerGridLayout);

        new Label(vBottomBannerComposite, SWT.NONE);
    }

    @Override
    protected void configureShell(Shell pShell) {
        // JFace calls configureShell before createDialogArea, so the image, fonts and colors made
        // here already exist when the banner, text and progress widgets read them.
        super.configureShell(pShell);

        // Do not set incorrect icon.
        // This is only used for small icon up in the window, but we dont have
        // dialogs in the swup client
        pShell.setImage(null);

        Bundle vBundle = FrameworkUtil.getBundle(StartupProgressDialog.class);
        IPath vSonyImagePath = new Path("/images/sony_logo" + RepairClientUtils.getSmallIcon600() + ".png");
        URL vSonyImageURL = FileLocator.find(vBundle, vSonyImagePath, null);
        ImageDescriptor vSonyImageDesc = ImageDescriptor.createFromURL(vSonyImageURL);
        aSonyImage = vSonyImageDesc.createImage();

        // Sizes scale by the font zoom and truncate: a zoom of 1.5 gives 16 points here (16.5) and
        // 15 for the bold font.
        aNormalFont = new Font(aShell.getDisplay(), new FontData("Arial", (int) (11.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
        aStepperBoldFont = new Font(aShell.getDisplay(), new FontData("Arial", (int) (10.0 * RepairClientUtils.getFontZoom()), SWT.BOLD));
        // Display.getCurrent() is non-null only on the UI thread; open() from beginTask runs
        // there.
        aDarkerProgressStartColor = new Color(Display.getCurrent(), ClientGUI.aDarkerButtonRGB);
        aProgressEndColor = new Color(Display.getCurrent(), ClientGUI.aButtonRGB);
    }

    @Override
    public boolean close() {
        // The lambda cannot assign a local, so the result travels out through this holder;
        // syncExec blocks until the lambda has run, so the get below sees the stored value.
        AtomicReference<Boolean> vCloseResult = new AtomicReference<>(false);
        aShell.getDisplay().syncExec(() -> {
            // dispose() runs while aIsOpen is still true so the image, fonts, colors and bar are
            // freed; it also disposes aShell, the parent shell given to the constructor, so that
            // shell cannot be reused after close.
            dispose();

            vCloseResult.set(super.close());
            aIsOpen = false;
        });
        return vCloseResult.get();
    }

    /**
     * This method disposes the resources used by the dialog.
     */
    private void dispose() {
        if (aIsOpen) {
            aSonyImage.dispose();
            aNormalFont.dispose();
            aStepperBoldFont.dispose();
            aDarkerProgressStartColor.dispose();
            aProgressEndColor.dispose();
            aProgressBar.dispose();
        }
        aShell.dispose();
    }

    /**
     * syncExec called from the UI thread runs the runnable at once, so the nested syncExec inside
     * close does not deadlock.
     */
    @Override
    public void done() {
        // Close on the display thread of the dialog's shell.
        aShell.getDisplay().syncExec(this::close);
    }

    @Override
    public int getTotalWorked() {
        // This always returns 0, whatever has been worked.
        return 0;
    }

    @Override
    public int getTotalWork() {
        return 0;
    }

    @Override
    public boolean isCancelable() {
        // The dialog is never cancelable; the setters below throw instead of changing this.
        return false;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void setCancelable(boolean pCancelable) {
        throwUnsupportedOperationException();
    }

    @Override
    public void setCanceled(boolean pIsCancelled) {
        throwUnsupportedOperationException();
    }

    @Override
    public void setTaskName(String pMessage) {
        // Before beginTask the label keeps the initial task name from the constructor.
        if (aIsOpen) {
            aShell.getDisplay().syncExec(() -> {
                aProgressTaskNameLabel.setText(pMessage);
                // Relayout lets the label grow to fit a longer name.
                aProgressSubComposite.layout(true);
            });
        }
    }

    public void subTask(String pName) {
        throwUnsupportedOperationException();
    }

    @Override
    public void timeLeft(int pSecondsLeft) {
        throwUnsupportedOperationException();
    }

    /**
     * Callers get an exception naming the method they called, such as
     * "StartupProgressDialog::timeLeft is not implemented".
     */
    private void throwUnsupportedOperationException() {
        StackWalker vWalker = StackWalker.getInstance();
        Optional<String> vCallingOperationName =
            vWalker.walk(pFrames -> pFrames
                  .skip(1)
                  .findFirst()
                  .map(StackWalker.StackFrame::getMethodName)
              );
        // Used when the stack has no frame left after the skip.
        String vOpNameToLog = "Unknown operation";
        if (vCallingOperationName.isPresent()) {
            vOpNameToLog = vCallingOperationName.get();
        }
        // getClass() gives the runtime class, so a subclass's name appears in the message.
        throw new UnsupportedOperationException(getClass().getSimpleName() + "::" + vOpNameToLog + " is not implemented");
    }
}
