/*
 * Builds a dialog that holds an optional image and title row, a body text and a bottom row with an
 * optional clickable clear-cache label and one OK button. The body is rendered either as HTML in a
 * Browser or as styled plain text in a StyledText. configureShell creates the fonts and colours
 * that createDialogArea then uses, and dispose releases them. setImage and setClearCacheFunction
 * only store fields that createDialogArea reads, so they must be called before the dialog is
 * opened. For right-to-left languages, only the text before a "======" separator is laid out right
 * to left.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * CustomDialog creates a general dialog with support for ok button and OPTIONAL clear cache link
 *
 */
public class CustomDialog extends DialogBase {

  /**
   * Shown to the left of the title. When it is null the image label is still created but stays
   * empty.
   */
  private Image aImage;
  private Font aNormalFont;
  private Font aButtonFont;
  private Font aBoldFont;
  private Color aButtonColor;
  private Color aButtonDisabledColor;
  private Color aButtonFocusedColor;
  /**
   * Used as all four margins of the dialog area's grid layout.
   */
  private int aHorizontalMargin = 20;
  private String aTitle;
  private String aText;
  /**
   * aWidth and aHeight serve both as the shell's initial size and as the width and height hints of
   * the text widget.
   */
  private int aWidth;
  private int aHeight;
  /**
   * Read only on the StyledText path. The Browser path scrolls through its body attribute instead.
   */
  private boolean aScrollable;
  private boolean aUseBrowser;

  /**
   * The clear-cache label is built only when this name is non-null.
   */
  private String aClearCacheName = null;
  private ClearCacheFunction aClearCacheFunction = null;
  
  /**
   * Create the dialog.
   *
   * @param pShell  -   parent shell
   * @param pTitle  -  title of the dialog
   * @param pText  -  text of the dialog
   * @param pWidth  -  width of the dialog
   * @param pHeight  -  height of the dialog
   * @param pScrollable  -  true if the text is scrollable
   * @param pUseBrowser  -  true if the text should be interpreted as HTML
   */
  public CustomDialog(Shell pShell, String pTitle, String pText, int pWidth, int pHeight, boolean pScrollable,
      boolean pUseBrowser) {
    super(pShell);
    aTitle = pTitle;
    aText = pText;
    aWidth = pWidth;
    aHeight = pHeight;
    aScrollable = pScrollable;
    aUseBrowser = pUseBrowser;
  }
  
  /**
   * Adds a function that will clear the cache for some behavior
   * 
   * @param pName action name
   * @param pFunction function to clear the cache
   */
  public void setClearCacheFunction(String pName, final ClearCacheFunction pFunction) {
    // Both values are read when the dialog area is created, so a later call does not change a
    // dialog that is already open.
    aClearCacheName = pName;
    aClearCacheFunction = pFunction;
  }

  /**
   * Configure the shell.
   *
   * @param pShell  -  the shell
   */
  @Override
  protected void configureShell(Shell pShell) {
    super.configureShell(pShell);
    // Clears the window icon that the shell would otherwise show.
    pShell.setImage(null);
    // These colors and fonts are released in dispose(), which runs from the OK button
    // handler and when the shell is disposed.
    pShell.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent pE) {
        dispose();
      }
    });
    // Each colour and font here is a new graphics resource, released again in dispose. Font
    // heights scale with getFontZoom and are truncated: at zoom 1.5 the normal font becomes 16 (11
    // × 1.5 = 16.5) and the button font becomes 21.
    aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
    aButtonDisabledColor = new Color(Display.getDefault(), ClientGUI.aButtonDisabledRGB);
    aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);
    aNormalFont = new Font(Display.getDefault(), 
        new FontData("Arial", (int) (11.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
    aButtonFont = new Font(Display.getDefault(), 
        new FontData("Arial", (int) (14.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
    aBoldFont = new Font(Display.getDefault(), 
        new FontData("Arial", (int) (11.0 * RepairClientUtils.getFontZoom()), SWT.BOLD));
  }
  
  @Override
  protected Control createDialogArea(Composite pParent) {
    
    // The cast to GridLayout below relies on the superclass returning a composite that uses a
    // GridLayout.
    Composite vContainer = (Composite) super.createDialogArea(pParent);
    
    // Bidirectional text support
    BidiUtils.setBidiSupport(true);
    BidiUtils.setTextDirection("auto");
        
    GridLayout vGridLayout = (GridLayout) vContainer.getLayout();
    // Spacing is scaled by COEFF_700_VS_600 and rounded: for example, a coefficient of 1.17 gives
    // round(11.7) = 12 pixels.
    vGridLayout.verticalSpacing = (int) Math.round(10.0 * RepairClientUtils.COEFF_700_VS_600);
    vGridLayout.marginLeft = aHorizontalMargin;
    vGridLayout.marginRight = aHorizontalMargin;
    vGridLayout.marginTop = aHorizontalMargin;
    vGridLayout.marginBottom = aHorizontalMargin;
    // marginWidth and marginHeight are zeroed because GridLayout adds them to the side margins;
    // this leaves exactly aHorizontalMargin on each side.
    vGridLayout.marginWidth = 0;
    vGridLayout.marginHeight = 0;
    vContainer.setLayout(vGridLayout);
    vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    
    // The debug colours only recolour backgrounds, so the bounds of each composite become visible.
    if (ClientGUI.DEBUG_COLORS) {
      vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
    }
        
    // The top row is built when either an image or a title is present. A missing title becomes an
    // empty string, so the row can hold just the image.
    if (aImage != null || aTitle != null) {
      Composite vTopComposite = new Composite(vContainer, aHorizontalMargin);
      RowLayout vTopCompositeLayout = new RowLayout();
      vTopCompositeLayout.spacing = 20;
      vTopCompositeLayout.center = true;
      vTopComposite.setLayout(vTopCompositeLayout);
      vTopComposite.setBackground(vContainer.getBackground());
      
      Label vLblImage = new Label(vTopComposite, SWT.NONE);
      vLblImage.setBackground(vContainer.getBackground());
      vLblImage.setImage(aImage);
  
      Label vTitle = new Label(vTopComposite, SWT.NONE);
      vTitle.setText(aTitle != null ? aTitle : "");
      vTitle.setFont(aButtonFont);
      vTitle.setBackground(vContainer.getBackground());
      vTitle.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
      
      if (ClientGUI.DEBUG_COLORS) {
        vTopComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        vLblImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
        vTitle.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
      }
    }

    Composite vTextComposite = new Composite(vContainer, SWT.NULL);
    GridLayout vLayout = new GridLayout();
    vLayout.marginWidth = 4;
    vLayout.marginHeight = 4;
    vTextComposite.setLayout(vLayout);
    
    // The text area spans two columns. Its top indent is 24 scaled by the same coefficient as the
    // spacing.
    GridData vImageGd = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
    vImageGd.horizontalSpan = 2;
    vImageGd.verticalIndent = (int) Math.round(24.0 * RepairClientUtils.COEFF_700_VS_600);
    vTextComposite.setLayoutData(vImageGd);
    vTextComposite.setBackground(vContainer.getBackground());
    if (ClientGUI.DEBUG_COLORS) {
      vTextComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
    }
    
    // Browser path: aText is treated as HTML and wrapped in a body element with automatic
    // scrolling.
    if (aUseBrowser) {
      Browser vBrowser = new Browser(vTextComposite, SWT.NO_FOCUS);
      GridData gd_text = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
      gd_text.widthHint = aWidth;
      gd_text.heightHint = aHeight;
      vBrowser.setLayoutData(gd_text);
      String vBodyStart = "<body scroll=\"auto\">";
      String vBodyEnd = "</body>";
      String vBodyContents = "";

      // With a separator, only the part before the first "======" goes inside the rtl div, and the
      // separator and everything after it follow in the default direction. For example, "A======B"
      // becomes the rtl div holding A, followed by "======B".
      if (RepairClientUtils.isRtlLanguage()) {
        // If we have first part/second part, we add RTL dir only to the first part
        if (aText.contains("======")) {
          int vSeparatorIndex = aText.indexOf("======");
          vBodyContents = "<div style=\"margin-top: 0px; margin-bottom: 0px;\" dir=\"rtl\">"
              + aText.substring(0, vSeparatorIndex) + "</div>" + aText.substring(vSeparatorIndex);
        } else {
          // We don't have first part/second part:
          vBodyContents = "<div style=\"margin-top: 0px; margin-bottom: 0px;\" dir=\"rtl\">" + aText + "</div>";
        }
      } else {
        vBodyContents = aText;
      }
      // Next, h1 and h2 are rewritten to zero-margin h3, and h3 to h6 get zero margins. Only exact
      // lowercase tags without attributes match. Every newline then becomes a br before setText.
      String vBodyText = (vBodyStart + vBodyContents + vBodyEnd);

      // Headings have blank line before and after in html browser -> reduce with css:
      // change <H3> to <H3 style="margin-top: 0px; margin-bottom: 0px;">
      vBodyText = vBodyText.replace("<h1>", "<h3 style=\"margin-top: 0px; margin-bottom: 0px;\">")
          .replace("<h2>", "<h3 style=\"margin-top: 0px; margin-bottom: 0px;\">")
          .replace("<h3>", "<h3 style=\"margin-top: 0px; margin-bottom: 0px;\">")
          .replace("<h4>", "<h4 style=\"margin-top: 0px; margin-bottom: 0px;\">")
          .replace("<h5>", "<h5 style=\"margin-top: 0px; margin-bottom: 0px;\">")
          .replace("<h6>", "<h6 style=\"margin-top: 0px; margin-bottom: 0px;\">");
      
      // NOTE: <NL> is replaced with <BR>
      vBrowser.setText(vBodyText.replace("\n", "<br>"));
      // The font and colours are applied after setText, on the widget that already holds the page.
      vBrowser.setFont(aNormalFont);
      vBrowser.setBackground(vContainer.getBackground());
      vBrowser.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
      
    } else {
      // A vertical scroll bar is requested only when aScrollable is set.
      StyledText vText = new StyledText(vTextComposite, SWT.WRAP | SWT.READ_ONLY | (aScrollable ? SWT.V_SCROLL : 0));

      GridData gd_text = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
      gd_text.widthHint = aWidth;
      gd_text.heightHint = aHeight;
      vText.setLayoutData(gd_text);
      // handleStyle fills the widget with aText. The right-to-left check below reads the text back
      // from the widget after this call, not from aText.
      RepairClientUtils.handleStyle(vText, aText);
      vText.setFont(aNormalFont);
      vText.setEditable(false);
      // The text is read-only and has no caret, so it acts as a display with no cursor.
      vText.setCaret(null);
      vText.setBackground(vContainer.getBackground());
      vText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
      vText.setAlwaysShowScrollBars(false);
      // Leaves a 20-pixel right margin between the text and the scroll bar area.
      vText.setMargins(0, 0, 20, 0);

      if (RepairClientUtils.isRtlLanguage()) {
        // If we have first part/second part, we add RTL dir only to the first part
        if (vText.getText().contains("======")) {
          vText.setAlignment(SWT.LEFT);
          // find the location of "=====", right-align the lines before it
          String[] vStrings = vText.getText().split("\n");
          if (vStrings != null
              && vStrings.length > 0) {
            for (int i = 0; i < vStrings.length; i++) {
              if (vStrings[i].contains("=====")) {
                vText.setLineAlignment(0, i, SWT.RIGHT);
                break;
              }
            }
          }
        } else {
          // We don't have first part/second part:
          vText.setAlignment(SWT.RIGHT);
        }
      }
    }
    
    // The bottom row has two columns: the clear-cache label on the left and the buttons on the
    // right. Both are bottom-aligned and share the same indent of 16 scaled.
    Composite vBottomComposite = new Composite(vContainer, SWT.NULL);
    vBottomComposite.setBackground(vContainer.getBackground());
    GridLayout vBottomCompositeGridLayout = new GridLayout();
    vBottomCompositeGridLayout.marginTop = 0;
    vBottomCompositeGridLayout.marginBottom = 0;
    vBottomCompositeGridLayout.numColumns = 2;
    vBottomComposite.setLayout(vBottomCompositeGridLayout);
    vBottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    Composite vLeftComposite = new Composite(vBottomComposite, SWT.NULL);
    RowLayout vLeftCompositeLayout = new RowLayout(SWT.VERTICAL);
    vLeftCompositeLayout.spacing = 4;
    vLeftComposite.setLayout(vLeftCompositeLayout);
    GridData vLeftGridData = new GridData();
    vLeftGridData.grabExcessHorizontalSpace = true;
    vLeftGridData.horizontalAlignment = SWT.BEGINNING;
    vLeftGridData.verticalAlignment = SWT.END;
    vLeftGridData.verticalIndent = (int) Math.round(16.0 * RepairClientUtils.COEFF_700_VS_600);
    vLeftComposite.setLayoutData(vLeftGridData);
    vLeftComposite.setBackground(vContainer.getBackground());
    
    // The cache is cleared on mouse down, not on mouse up or double click, and the dialog stays
    // open afterwards.
    if (aClearCacheName != null) {
      Label vClearCacheLink = new Label(vLeftComposite, SWT.NONE);
      vClearCacheLink.setFont(aBoldFont);
      vClearCacheLink.setBackground(vContainer.getBackground());
      vClearCacheLink.setForeground(aButtonColor);
      vClearCacheLink.setText(aClearCacheName);
      vClearCacheLink.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      MouseListener vMouseListener = new MouseListener() {       
        @Override
        public void mouseUp(MouseEvent e) {
        }
        
        @Override
        public void mouseDown(MouseEvent pE) {
          // Clear cache
          aClearCacheFunction.clearCache();
        }
        
        @Override
        public void mouseDoubleClick(MouseEvent e) {
        }
      };
      vClearCacheLink.addMouseListener(vMouseListener);
    }

    Composite vButtonsComposite = new Composite(vBottomComposite, SWT.NULL);
    RowLayout vRowLayout = new RowLayout();
    vRowLayout.spacing = 11;
    vButtonsComposite.setLayout(vRowLayout);
    GridData vButtonsGridData = new GridData();
    vButtonsGridData.grabExcessHorizontalSpace = true;
    vButtonsGridData.horizontalAlignment = SWT.END;
    vButtonsGridData.verticalAlignment = SWT.END;
    vButtonsGridData.verticalIndent = (int) Math.round(16.0 * RepairClientUtils.COEFF_700_VS_600);
    vButtonsComposite.setLayoutData(vButtonsGridData);
    vButtonsComposite.setBackground(vContainer.getBackground());
  
    // Uses the project's own Button component with margins taken from ClientGUI, coloured to match
    // the clear-cache label.
    Button vOkButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
    vOkButton.setBackgroundColor(aButtonColor);
    vOkButton.setSelectedBackgroundColor(aButtonFocusedColor);
    vOkButton.setDisabledColor(aButtonDisabledColor);
    vOkButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    vOkButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    vOkButton.setFont(aButtonFont);
    vOkButton.setText(Messages.Global_NavigationOK);
    vOkButton.addSelectionListener(new SelectionListener() {
      // OK first releases the fonts and colours, then closes the shell that holds the dialog.
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Close the parent window:
        dispose();
        pParent.getShell().close();
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
    Cursor vHandCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
    vOkButton.setCursor(vHandCursor);
    
    // Applied once, after every child exists, so the text direction reaches the whole container.
    BidiUtils.applyTextDirection(vContainer, "default");
    return vContainer;
  }
  
  /**
   * Initialize the bounds.
   */
  @Override
  protected void initializeBounds() {
    // Centres the shell on its current monitor after the superclass has set the size from
    // getInitialSize.
    super.initializeBounds();
    centerShell(getShell());
  }
  
  @Override
  protected Point getInitialSize() {
    // The shell is sized to the same numbers that are used as the text widget's size hints.
    return new Point(aWidth, aHeight);
  }

  /**
   * Set image to display before top title
   * 
   * @param pImage image to display
   */
  public void setImage(Image pImage) {
    // Stored only; it is read when the dialog area is created.
    aImage = pImage;
  }

  /**
   * Disposes the fonts and colors of the dialog
   * 
   */
  private void dispose() {
    // Releases all six resources created in configureShell, so configureShell must have run before
    // this is called.
    aNormalFont.dispose();
    aButtonFont.dispose();
    aBoldFont.dispose();
    aButtonColor.dispose();
    aButtonDisabledColor.dispose();
    aButtonFocusedColor.dispose();
  }
}
