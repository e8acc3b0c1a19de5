package com.velnenor.swup.ma.client.repair.dialogs;

import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.components.SelectableImage;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Message dialog with either an OK button or two custom buttons.
 */
@SuppressWarnings("restriction")
public final class RCMessageDialog extends DialogBase {

	private static final String FONT_NAME_ARIAL = "Arial";
	private String aDialogText;
	private Image aSonyImage;
	private Image aCustomImage;
	private int aStyle;
	private boolean aConstructed;

	private Image aDefaultImage;
	private Font aNormalFont;
	private Font aButtonFont;
	private Color aButtonColor;
	private Color aButtonFocusedColor;

	private int aWidth = 500;
	private int aHeight = 330;
	private int aHorizontalMargin = 50;
	private KeyListener aKeyListener;

	/** Button mode of the dialog. */
	public enum Mode {
		/** Only OK button */
		OK,
		/** Customized buttons */
		CUSTOM
	}

	private Mode aMode;
	/**
	 * -1 until the first showQuestion call; after that 0 means the first button and 1 the second.
	 */
	private static int aSelection = -1;
	private String[] aButtonTexts;

	/** Create a RCMessageDialog
	 * @param pDisplay std
	 * @param pText message text
	 * @param pImage custom image
	 * @param pStyle custom style
	 * @param pMode button mode
	 */
	private RCMessageDialog(final Display pDisplay, final String pText, final Image pImage, final int pStyle, final Mode pMode) {
		// The parent is whatever shell is active on the display. It is null when no shell has
		// focus.
		super(pDisplay.getActiveShell());
		aDialogText = pText;
		aCustomImage = pImage;
		aStyle = pStyle;
		aMode = pMode;
		aConstructed = true;
		setShellStyle(pStyle);
	}

	/**
	 * Create a RCMessageDialog
	 *
	 * @param pDisplay std
	 * @param pText Text
	 * @param pImage custom image
	 * @param pStyle custom style
	 * @param pMode Mode
	 * @param pButtonTexts custom button texts
	 */
	public RCMessageDialog(final Display pDisplay, final String pText, final Image pImage, final int pStyle, final Mode pMode, final String[] pButtonTexts) {
		super(pDisplay.getActiveShell());
		aDialogText = pText;
		aCustomImage = pImage;
		aStyle = pStyle;
		aMode = pMode;
		aButtonTexts = pButtonTexts;
		aConstructed = true;
		setShellStyle(pStyle);
	}

	/** Create and show*/
	public static void showMessage(final Display pDisplay, final String pText) {
		showMessage(pDisplay, pText, true, -1);
	}

	/** Create and show*/
	public static void showMessage(final Display pDisplay, final String pText, final boolean pBlockOnOpen) {
		showMessage(pDisplay, pText, pBlockOnOpen, -1);
	}

	/** Create and show*/
	public static void showMessage(final Display pDisplay, final String pText, final int pStyle) {
		showMessage(pDisplay, pText, true, pStyle);
	}
	/**
	 * Create and show
	 * @param pDisplay std
	 * @param pText text
	 * @param pBlockOnOpen block on open
	 * @param pStyle style
	 */
	private static void showMessage(final Display pDisplay, final String pText, final boolean pBlockOnOpen, final int pStyle) {
		pDisplay.syncExec(() -> {
			// The first constructor leaves aButtonTexts null, which is valid only because the mode
			// is OK.
			Dialog vDialog = new RCMessageDialog(pDisplay, pText, null, pStyle, Mode.OK);
			vDialog.setBlockOnOpen(pBlockOnOpen);
			vDialog.open();
		});
	}

	/** Create customized Message dialog*/
	public static void showMessage(final Display pDisplay, final String pText, final Image pImage) {
		pDisplay.syncExec(() -> new RCMessageDialog(pDisplay, pText, pImage, -1, Mode.OK).open());
	}

	/**
	 * Create and opens a customized dialog.
	 * @param pDisplay std
	 * @param pText text
	 * @param pButtonTexts button text
	 * @param pBlockOnOpen block on open
	 * @param pStyle style
	 * @return the return code of the dialog
	 */
	public static int showQuestion(final Display pDisplay, final String pText, final String[] pButtonTexts, final boolean pBlockOnOpen, final int pStyle) {
		// The dialog is built and opened on the display thread. The calling thread waits until
		// open() returns.
		final int[] vSelection = new int[1];
		pDisplay.syncExec(() -> {
			Dialog vDialog = new RCMessageDialog(pDisplay, pText, null, pStyle, Mode.CUSTOM, pButtonTexts);
			vDialog.setBlockOnOpen(pBlockOnOpen);
			vSelection[0] = vDialog.open();
			aSelection = vSelection[0];
		});
		// The local holder keeps the choice of this call only. syncExec waits for the runnable
		// to finish, so the value is set before it is read here. When pBlockOnOpen is false,
		// open() returns at once and the value is not the user's choice.
		return vSelection[0];
	}

	/** @see DialogBase#createDialogArea(Composite) */
	@Override
	protected Control createDialogArea(final Composite pParent) {
		// The fixed 500x330 size is only a layout hint; initializeBounds packs the shell
		// afterwards.
		Composite vDialogMainComposite = (Composite) super.createDialogArea(pParent);
		vDialogMainComposite.setLayoutData(new GridData(aWidth, aHeight));
		// These calls change BidiUtils settings for the whole application, not just this dialog.
		BidiUtils.setBidiSupport(true);
		BidiUtils.setTextDirection("auto");
		GridLayout vDialogMainGridLayout = (GridLayout) vDialogMainComposite.getLayout();
		vDialogMainGridLayout.marginWidth = 0;
		vDialogMainGridLayout.marginHeight = 0;
		vDialogMainComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		createTopComposite(vDialogMainComposite);
		createTextComposite(vDialogMainComposite);
		createBottomComposite(vDialogMainComposite);
		// Applied after all child controls exist so that it reaches each of them.
		BidiUtils.applyTextDirection(vDialogMainComposite, "default");
		return vDialogMainComposite;
	}

	/** @see DialogBase#initializeBounds() */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// pack() resizes the shell to its preferred size, replacing the size set by the
		// superclass. The shell is centered only after that, so it is centered at its final size.
		getShell().pack();
		centerShell(getShell());
	}

	/** @param pParent parent*/
	private void createTopComposite(final Composite pParent) {
		Composite vTopBannerComposite = new Composite(pParent, SWT.NONE);
		vTopBannerComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		vTopBannerComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		GridLayout vTopBannerGridLayout = new GridLayout();
		// The banner is 10 pixels narrower than the text margin on each side: 50 - 10 = 40.
		vTopBannerGridLayout.marginLeft = aHorizontalMargin - 10;
		vTopBannerGridLayout.marginRight = aHorizontalMargin - 10;
		vTopBannerGridLayout.marginTop = 15;
		vTopBannerGridLayout.marginBottom = 15;
		vTopBannerComposite.setLayout(vTopBannerGridLayout);
		Label vImageLabel = new Label(vTopBannerComposite, SWT.NONE);
		// aSonyImage is set in configureShell, which runs before this method.
		vImageLabel.setImage(aSonyImage);
		vImageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	}

	/** @param pParent parent*/
	private void createTextComposite(final Composite pParent) {

		Composite vTextComposite = new Composite(pParent, SWT.NONE);
		vTextComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		vTextComposite.setBackground(pParent.getBackground());
		GridLayout vTextGridLayout = new GridLayout();
		vTextGridLayout.horizontalSpacing = 16;
		vTextGridLayout.numColumns = 2;
		vTextGridLayout.marginLeft = 6;
		vTextGridLayout.marginRight = aHorizontalMargin;
		vTextComposite.setLayout(vTextGridLayout);
		Label vImageLabel = new Label(vTextComposite, SWT.LEFT);
		vImageLabel.setImage(getImage());
		vImageLabel.setBackground(pParent.getBackground());
		GridData vTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		StyledText vText = new StyledText(vTextComposite, SWT.WRAP | SWT.READ_ONLY);
		RepairClientUtils.handleStyle(vText, aDialogText);
		vText.setEditable(false);
		vText.setCaret(null);
		vText.setFont(aNormalFont);
		vText.setBackground(pParent.getBackground());
		vText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		vText.setLayoutData(vTextData);
	}

	/** @return the custom image if set, otherwise the default warning image */
	private Image getImage() {
		// aDefaultImage is null until configureShell has run.
		return aCustomImage == null ? aDefaultImage : aCustomImage;
	}

	/** @param pParent parent control
	 *
	 */
	private void createBottomComposite(final Composite pParent) {
		Composite vButtonsComposite = new Composite(pParent, SWT.NONE);
		GridLayout vButtonsGridLayout = new GridLayout();
		vButtonsGridLayout.marginRight = 16;
		vButtonsGridLayout.marginBottom = 16;
		vButtonsComposite.setLayout(vButtonsGridLayout);
		GridData vButtonsGridData = new GridData();
		vButtonsGridData.grabExcessHorizontalSpace = true;
		vButtonsGridData.horizontalAlignment = GridData.END;
		vButtonsGridData.verticalAlignment = GridData.END;
		vButtonsComposite.setLayoutData(vButtonsGridData);
		vButtonsComposite.setBackground(pParent.getBackground());

		if (Mode.OK == aMode) {
			Button vOkButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
			vOkButton.setBackgroundColor(aButtonColor);
			vOkButton.setSelectedBackgroundColor(aButtonFocusedColor);
			vOkButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			vOkButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			vOkButton.setFont(aButtonFont);
			vOkButton.setText(Messages.Global_NavigationOK);
			vOkButton.addKeyListener(getKeyListener());
			vOkButton.addSelectionListener(new SelectionListener() {

				/** @see SelectionListener#widgetSelected(SelectionEvent) */
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// The OK button and the first custom button both return 0; the second returns
					// 1.
					setReturnCode(0);
					close();
				}

				/** @see SelectionListener#widgetDefaultSelected(SelectionEvent) */
				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					setReturnCode(0);
					close();
				}
			});
			Cursor vHandCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
			vOkButton.setCursor(vHandCursor);

		}

		// CUSTOM mode needs aButtonTexts with at least two entries. The constructor without button
		// texts leaves it null, so it only suits Mode.OK.
		if (Mode.CUSTOM == aMode) {
			vButtonsGridLayout.numColumns = 2;
			Button vButton0 = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);

			vButton0.setBackgroundColor(aButtonColor);
			vButton0.setSelectedBackgroundColor(aButtonFocusedColor);
			vButton0.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			vButton0.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			vButton0.setFont(aButtonFont);
			vButton0.setText(aButtonTexts[0]);
			vButton0.addKeyListener(getKeyListener());
			vButton0.addSelectionListener(new SelectionListener() {

				/** @see SelectionListener#widgetSelected(SelectionEvent) */
				@Override
				public void widgetSelected(final SelectionEvent e) {
					setReturnCode(0);
					close();
				}

				/** @see SelectionListener#widgetDefaultSelected(SelectionEvent) */
				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					setReturnCode(0);
					close();
				}
			});
			Cursor vHandCursor0 = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
			vButton0.setCursor(vHandCursor0);
			// A second button text of the form "ICON:<name>" is shown as a clickable image
			if (aButtonTexts[1].startsWith("ICON:")) {
				// 5 is the length of "ICON:", so "ICON:DOWNLOAD" yields "DOWNLOAD".
				String vIconText = aButtonTexts[1].substring(5);
				SelectableImage vButton1 = new SelectableImage(vButtonsComposite, SWT.NONE);

				Image vImage = null;

				// Only "DOWNLOAD" loads an image. Any other icon name leaves the image null.
				if (vIconText.equals("DOWNLOAD")) {
					Bundle vBundle = FrameworkUtil.getBundle(ClientGUI.class);
					IPath DownloadImagePath = new Path("/images/download" + RepairClientUtils.getSmallIcon600() + ".png");
					URL vDownloadImageURL = FileLocator.find(vBundle, DownloadImagePath, null);
					ImageDescriptor vDownloadImageDesc = ImageDescriptor.createFromURL(vDownloadImageURL);
					final Image vDownloadImage = vDownloadImageDesc.createImage();
					vImage = vDownloadImage;
					vButtonsComposite.addDisposeListener(e -> vDownloadImage.dispose());
					vButton1.setToolTipText(Messages.LifeCycleManager_Download);
				}
				vButton1.setImage(vImage);
				vButton1.setFont(aNormalFont);
				vButton1.addMouseListener(new MouseListener() {

					/** @see MouseListener#mouseUp(MouseEvent) */
					@Override
					public void mouseUp(final MouseEvent e) {
						// Nothing to do
					}

					/** @see MouseListener#mouseDown(MouseEvent) */
					@Override
					public void mouseDown(final MouseEvent e) {
						// The dialog closes on mouse press, not on release.
						setReturnCode(1);
						close();
					}

					/** @see MouseListener#mouseDoubleClick(MouseEvent) */
					@Override
					public void mouseDoubleClick(final MouseEvent e) {
						// Nothing to do
					}
				});

				Cursor vHandCursor1 = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
				vButton1.setCursor(vHandCursor1);
			} else {
				Button vButton1 = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);

				vButton1.setBackgroundColor(aButtonColor);
				vButton1.setSelectedBackgroundColor(aButtonFocusedColor);
				vButton1.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				vButton1.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				vButton1.setFont(aButtonFont);
				vButton1.setText(aButtonTexts[1]);
				vButton1.addKeyListener(getKeyListener());
				vButton1.addSelectionListener(new SelectionListener() {

					/** @see SelectionListener#widgetSelected(SelectionEvent) */
					@Override
					public void widgetSelected(final SelectionEvent e) {
						setReturnCode(1);
						close();
					}

					/** @see SelectionListener#widgetDefaultSelected(SelectionEvent) */
					@Override
					public void widgetDefaultSelected(final SelectionEvent e) {
						setReturnCode(1);
						close();
					}
				});
				Cursor vHandCursor1 = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
				vButton1.setCursor(vHandCursor1);
			}
		}
	}

	/** @see DialogBase#configureShell(Shell) */
	@Override
	protected void configureShell(final Shell pShell) {
		super.configureShell(pShell);
		pShell.setImage(null);

		// The images, colors and fonts are created here. createDialogArea and
		// createBottomComposite use them, and JFace configures the shell before creating its
		// contents.
		Bundle vBundle = FrameworkUtil.getBundle(ClientGUI.class);
		IPath vSonyImagePath = new Path("/images/sony_logo" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vSonyImageURL = FileLocator.find(vBundle, vSonyImagePath, null);
		ImageDescriptor vSonyImageDesc = ImageDescriptor.createFromURL(vSonyImageURL);
		aSonyImage = vSonyImageDesc.createImage();
		IPath vDefaultImagePath = new Path("/images/icons_warning" + RepairClientUtils.getSmallIcon600() + ".png");
		URL vDefaultImageURL = FileLocator.find(vBundle, vDefaultImagePath, null);
		ImageDescriptor vDefaultImageDesc = ImageDescriptor.createFromURL(vDefaultImageURL);
		aDefaultImage = vDefaultImageDesc.createImage();
		aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
		aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);

		// The point size is truncated to int. For example, a zoom of 1.5 gives (int) 16.5 = 16 for
		// the normal font and 21 for the button font.
		aNormalFont = new Font(Display.getDefault(), new FontData(FONT_NAME_ARIAL, (int) (11.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
		aButtonFont = new Font(Display.getDefault(), new FontData(FONT_NAME_ARIAL, (int) (14.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
	}

	/** @see com.velnenor.swup.ma.client.repair.dialogs.DialogBase#close() */
	@Override
	public boolean close() {
		// A lambda can only capture effectively final locals, so the result is passed out through
		// this holder.
		AtomicReference<Boolean> vCloseResult = new AtomicReference<>(false); // Monitor to return value
		// syncExec waits, so the result is set before it is returned below. Images, fonts and
		// colors are disposed before the superclass close runs.
		getShell().getDisplay().syncExec(() -> { // Need to dispose on graphics dispatch
			dispose(); // Kill this object
			vCloseResult.set(super.close());
		});
		return vCloseResult.get();
	}

	/** @see org.eclipse.jface.window.Window#handleShellCloseEvent() */
	@Override
	protected void handleShellCloseEvent() {
		// Escape closes the shell. That dismisses the dialog as the first button does, not as
		// JFace's CANCEL (1), which showQuestion would report as the second button.
		setReturnCode(0);
		close();
	}

	/** @see org.eclipse.jface.dialogs.Dialog#setShellStyle(int) */
	@Override
	protected void setShellStyle(final int pStyle) {
		// A negative style, such as the -1 passed by showMessage, keeps the shell style already
		// set. Before the constructor has stored aStyle, pStyle is applied; afterwards pStyle is
		// ignored and only aStyle is applied.
		if (!aConstructed) {
			super.setShellStyle(pStyle);
		} else if (aStyle >= 0) {
			super.setShellStyle(aStyle);
		}
	}

	/** Dispose images, fonts, colors and the shell */
	private void dispose() {
		// Only resources created in configureShell are disposed here. aCustomImage comes from the
		// caller and stays the caller's to dispose.
		aSonyImage.dispose();
		aDefaultImage.dispose();
		aNormalFont.dispose();
		aButtonFont.dispose();
		aButtonColor.dispose();
		aButtonFocusedColor.dispose();
		getShell().dispose();
	}

	/** @return a key listener closing the dialog on Enter or Escape */
	private KeyListener getKeyListener() {
		// Created once and shared by all buttons of this dialog.
		if (aKeyListener == null) {
			aKeyListener = new KeyListener() {
				@Override
				public void keyReleased(final KeyEvent e) {
					// Should do nothing
				}

				@Override
				public void keyPressed(final KeyEvent pEvent) {
					if (pEvent.keyCode == SWT.CR || pEvent.keyCode == SWT.ESC) {
						// Enter chooses the focused button, by its place among the buttons; Escape the
						// first, which every caller makes the dismissing one (OK or Cancel).
						setReturnCode(pEvent.keyCode == SWT.CR
								? Arrays.asList(((Control) pEvent.widget).getParent().getChildren()).indexOf(pEvent.widget)
								: 0);
						close();
					}

				}
			};
		}
		return aKeyListener;
	}

}
