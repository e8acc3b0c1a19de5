/*
 * Builds a modal settings dialog where the user turns anonymous usage reporting on or off, picks
 * the UI language, chooses a proxy mode, saves log files, and views or clears the local cache.
 * createDialogArea builds the widgets and ends by calling init. init loads current values from the
 * configuration-scope preferences, the ini file's -nl option and the proxy service, and records
 * the starting state in aOldUsage, aSetAutoLangAtStart and aOriginalConfig. The Save button runs
 * save, which writes preferences and the ini file and then applies and tests the proxy choice; the
 * dialog closes only when that returns true. Fonts, colours and the header image are held as
 * fields and released together by dispose.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ProxySettingsChangedEvent;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.serviceclient.core.inifile.IniFileParser;
import com.velnenor.cs.ma3.serviceclient.core.inifile.Option;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.ma.client.repair.components.Button;
import com.velnenor.swup.ma.client.repair.components.Checkbox;
import com.velnenor.swup.ma.client.repair.components.RadioButton;
import com.velnenor.swup.ma.client.repair.components.RadioButtonGroup;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.handlers.CollectLogFilesHandler;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.servicethreads.UpdatePhoneThread;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;
import com.velnenor.swup.network.connection.ConnectionTester;
import com.velnenor.swup.network.connection.ConnectionTesterFactory;
import com.velnenor.swup.network.proxy.ProxyConfig;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;
import com.velnenor.swup.ub.api.UBService;
import com.velnenor.swup.ub.gaus.api.GausService;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Settings Dialog
 * All the strings that are used in the labels have the following structure: <page name>_<field name>.
 */
public class SettingsDialog extends DialogBase {
  /**
   * Shared logger, used here for failures of the proxy setup, the ini write and the preference
   * flush.
   */
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Configuration-scope preference node that init reads and save writes for the usage and
   * debug-colours flags.
   */
  public static final String PREFERENCES_ID = "client";
  public static final String PREFERENCES_PROXY_ID = "proxy";
  /**
   * Key of the boolean anonymous-usage preference. init reads it with ANONYMOUS_USAGE_DEFAULT as
   * fallback, and save writes it only when the usage checkbox exists.
   */
  public static final String PREFERENCES_ANONYMOUS_USAGE = "anonymous.usage";
  /**
   * Key of the boolean debug-colours preference; save stores it from whether the header icon
   * currently has the dark red background.
   */
  public static final String PREFERENCES_DEBUG_COLORS = "debug.colors";

  /**
   * Default value for anonymous usage.
   */
  public static final boolean ANONYMOUS_USAGE_DEFAULT = true;

  /**
   * Ini file parser created by readOptions; save reuses it to write aOptionList back to the same
   * path.
   */
  private IniFileParser aIniParser;
  /**
   * Options read from the ini file, in file order. It stays null when reading failed, which sends
   * save into its second branch.
   */
  private List<Option> aOptionList;
  /**
   * The -nl option found in aOptionList, or null when there is none or its value is not a known
   * language code.
   */
  private Option aLanguageOption;
  /**
   * -1 when the combo was set from a valid -nl option. Otherwise it holds the LANGUAGE_NAMES index
   * that init chose by itself, and save compares the selection against it to detect a change by
   * the user.
   */
  private int aSetAutoLangAtStart = -1;
  /**
   * Name of the ini option that carries the language code, which follows it as a value, e.g. -nl
   * de.
   */
  public static final String NL_OPTION = "-nl";
  public static final String ENGLISH = "en";
  /**
   * Maps each language code accepted as an -nl value to the name shown in the combo.
   */
  public static final Map<String, String> LANGUAGE_MAP = new HashMap<String, String>();
  /**
   * Codes of LANGUAGE_MAP in display order. Combo item i shows
   * LANGUAGE_MAP.get(LANGUAGE_NAMES.get(i)), so a combo index and an index into this list always
   * mean the same language.
   */
  public static final List<String> LANGUAGE_NAMES = new ArrayList<String>();
  static {
    LANGUAGE_MAP.put("ar", "العربية"); // Arabic
    LANGUAGE_MAP.put("cs", "Čeština"); // Czech
    LANGUAGE_MAP.put("da", "Dansk"); // Danish
    LANGUAGE_MAP.put("de", "Deutsch"); // German
    LANGUAGE_MAP.put("el", "Ελληνικά"); // Greek
    LANGUAGE_MAP.put("en", "English"); // English
    LANGUAGE_MAP.put("es", "Español"); // Spanish
    LANGUAGE_MAP.put("fi", "Suomi"); // Finnish
    LANGUAGE_MAP.put("fr", "Français"); // French
    LANGUAGE_MAP.put("hu", "Magyar"); // Hungarian
    LANGUAGE_MAP.put("it", "Italiano"); // Italian
    LANGUAGE_MAP.put("iw", "עברית"); // Hebrew
    LANGUAGE_MAP.put("ja", "日本語"); // Japanese
    LANGUAGE_MAP.put("ko", "韓國語"); // Korean
    LANGUAGE_MAP.put("nb", "Norsk"); // Norwegian
    LANGUAGE_MAP.put("nl", "Nederlands"); // Dutch
    LANGUAGE_MAP.put("pl", "Polski"); // Polish
    LANGUAGE_MAP.put("pt_BR", "Português (Brasil)"); // Portuguese (Brazil)
    LANGUAGE_MAP.put("pt", "Português (Portugal)"); // Portuguese (Portugal)
    LANGUAGE_MAP.put("ru", "Русский"); // Russian
    LANGUAGE_MAP.put("sv", "Svenska"); // Swedish
    LANGUAGE_MAP.put("th", "ไทย"); // Thai
    LANGUAGE_MAP.put("tr", "Türkçe"); // Turkish
    LANGUAGE_MAP.put("zh", "简体中文 (Simplified)"); // Chinese
    LANGUAGE_MAP.put("zh_HK", "繁体中文 (Hong Kong)"); // Chinese (Hong Kong)
    LANGUAGE_MAP.put("zh_TW", "繁体中文 (Taiwan)"); // Chinese (Taiwan)
    // HashMap key order is unspecified, so the codes are copied out and sorted to give the combo a
    // fixed order.
    for (String vLang : LANGUAGE_MAP.keySet()) {
      LANGUAGE_NAMES.add(vLang);
    }
    // Natural String order with one exception for "pt", giving ... pl, pt_BR, pt, ru ...; "zh",
    // "zh_HK", "zh_TW" keep their natural order because a prefix already sorts first.
    Collections.sort(LANGUAGE_NAMES, new Comparator<String>() {
      @Override
      public int compare(String pString1, String pString2) {
        // The reference check returns 0 for the same element and for two nulls; a single null
        // sorts first.
        if (pString1 == pString2) {
          return 0;
        } else if (pString1 == null) {
          return -1;
        } else if (pString2 == null) {
          return 1;
        } else if (pString1.equals("pt") && pString2.startsWith(pString1 + "_")) {
          return 1; // place "pt" after "pt_..."
        } else if (pString2.equals("pt") && pString1.startsWith(pString2 + "_")) {
          return -1; // place "pt" after "pt_..."
        }
        return pString1.compareTo(pString2);
      }
    });
  }

  /**
   * Header icon label. Its background colour also serves as the debug-colours flag: white means
   * off, dark red means on.
   */
  private Label aIcon;
  /**
   * Created only when the GausService configuration's shouldSendGausRUM is true. Otherwise it
   * stays null, and init and save skip the usage preference.
   */
  private Checkbox aUsageCheckbox;
  private Label aUsageCheckboxText;
  /**
   * Read-only combo whose items follow LANGUAGE_NAMES order.
   */
  private Combo aLanguagesCombo;
  /**
   * Holds one radio button per proxy mode, each using its ProxyConfigType name as id. The auto
   * button is added only on Windows.
   */
  private RadioButtonGroup aRadioButtonGroup;
  /**
   * Manual proxy host and port fields; they are enabled only while the manual button is in effect.
   */
  private Text aAddressText;
  private Text aPortText;
  private Image aImage;
  private Font aSmallFont;
  private Font aNormalFont;
  private Font aButtonFont;
  private Font aBoldFont;
  private Color aButtonColor;
  private Color aGrayTextColor;
  private Color aButtonDisabledColor;
  private Color aButtonFocusedColor;
  /**
   * Margin in pixels used on all sides of the dialog container and on the left and right of the
   * scrolled content.
   */
  private int aHorizontalMargin = 20;
  /**
   * Usage flag loaded in init. notifyUBService compares the saved value against it to decide
   * whether to start or stop the usage service.
   */
  private boolean aOldUsage;
  /**
   * Set by setOffline. When true, createDialogArea leaves out the installed-files link, so it must
   * be set before the dialog is opened.
   */
  private boolean aOffline;
  /**
   * Resolved lazily by getLocalServiceRepo and reused after that.
   */
  private LocalServiceRepo aLocalServiceRepo;

  /**
   * Attached to the direct and auto buttons; it disables the host and port fields. init also calls
   * mouseUp with null to apply the same state, which works because the event is never read.
   */
  private MouseListener aNoFieldsListener = new MouseListener() {
    @Override
    public void mouseUp(MouseEvent pE) {
      aAddressText.setEnabled(false);
      aPortText.setEnabled(false);
    }

    @Override
    public void mouseDown(MouseEvent pE) {
      // not needed
    }

    @Override
    public void mouseDoubleClick(MouseEvent pE) {
      // not needed
    }
  };

  /**
   * Attached to the manual button; it enables the host and port fields. init calls mouseUp with
   * null when the stored mode is manual.
   */
  private MouseListener aManualFieldsListener = new MouseListener() {
    @Override
    public void mouseUp(MouseEvent pE) {
      aAddressText.setEnabled(true);
      aPortText.setEnabled(true);
    }

    @Override
    public void mouseDown(MouseEvent pE) {
      // not needed
    }

    @Override
    public void mouseDoubleClick(MouseEvent pE) {
      // not needed
    }
  };

  /**
   * Proxy mode the proxy service reported when init ran.
   */
  private ProxyService.ProxyConfigType aConfigType;
  /**
   * Proxy settings as found in init, with host and port kept only for manual mode.
   * checkAndSaveProxySettings restores it when the connection test fails, and passes its type on
   * as the previous setting when saving.
   */
  private ProxyConfig aOriginalConfig;

  /**
   * Constructor.
   * @param pShell the parent shell
   */
  public SettingsDialog(Shell pShell) {
    super(pShell);
  }

  @Override
  protected void configureShell(Shell pShell) {
    super.configureShell(pShell);
    pShell.setImage(null);
    // The colors and fonts created here are released in dispose(), which Cancel, a successful
    // Save and the disposal of the shell call.
    pShell.addDisposeListener(pEvent -> dispose());
    aButtonColor = new Color(Display.getDefault(), ClientGUI.aButtonRGB);
    aGrayTextColor = new Color(Display.getDefault(), ClientGUI.aGrayTextRGB);
    aButtonDisabledColor = new Color(Display.getDefault(), ClientGUI.aButtonDisabledRGB);
    aButtonFocusedColor = new Color(Display.getDefault(), ClientGUI.aButtonFocusedRGB);
    // Point sizes are scaled by the font zoom and truncated to int. For example, a zoom of 1.25
    // turns 11 into 13 (13.75) and 9 into 11 (11.25).
    aSmallFont = new Font(Display.getDefault(),
        new FontData("Arial", (int) (9.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
    aNormalFont = new Font(Display.getDefault(),
        new FontData("Arial", (int) (11.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
    aButtonFont = new Font(Display.getDefault(),
        new FontData("Arial", (int) (14.0 * RepairClientUtils.getFontZoom()), SWT.NORMAL));
    aBoldFont = new Font(Display.getDefault(),
        new FontData("Arial", (int) (11.0 * RepairClientUtils.getFontZoom()), SWT.BOLD));
  }

  @Override
  protected Control createDialogArea(Composite pParent) {        // CHECKSTYLE IGNORE MagicNumber FOR 400 LINES
    // This cursor belongs to the display and is not created here, so dispose does not release it.
    Cursor vHandCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
    Composite vContainer = (Composite) super.createDialogArea(pParent);
    // Bidi support is switched on before any widget is built, and applyTextDirection at the end
    // sets the direction on the finished widget tree, so right-to-left names such as Arabic and
    // Hebrew follow their text direction.
    BidiUtils.setBidiSupport(true);
    BidiUtils.setTextDirection("auto");

    // Reuses the GridLayout the base dialog area already has and replaces its margins with
    // aHorizontalMargin. marginWidth and marginHeight are zeroed so they do not add to those
    // margins.
    GridLayout vGridLayout = (GridLayout) vContainer.getLayout();
    vGridLayout.verticalSpacing = (int) Math.round(20.0 * RepairClientUtils.COEFF_700_VS_600);
    vGridLayout.marginLeft = aHorizontalMargin;
    vGridLayout.marginRight = aHorizontalMargin;
    vGridLayout.marginTop = aHorizontalMargin;
    vGridLayout.marginBottom = aHorizontalMargin;
    vGridLayout.marginWidth = 0;
    vGridLayout.marginHeight = 0;
    vContainer.setLayout(vGridLayout);
    vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    // With debug colours on, each composite gets its own background so its layout bounds can be
    // seen.
    if (ClientGUI.DEBUG_COLORS) {
      vContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
    }

    // The composite is use to align the icon and the title
    Composite vTopComposite = new Composite(vContainer, aHorizontalMargin);
    RowLayout vTopCompositeLayout = new RowLayout();
    vTopCompositeLayout.spacing = 20;
    vTopCompositeLayout.center = true;
    vTopComposite.setLayout(vTopCompositeLayout);
    vTopComposite.setBackground(vContainer.getBackground());

    // Image
    Bundle vBundle = FrameworkUtil.getBundle(SettingsDialog.class);
    // The icon image is loaded from this bundle's images folder. aImage is also passed to the log
    // and installed-files dialogs as their image, and it is released in dispose.
    IPath vImagePath = new Path("/images/icons_settings_white.png");
    URL vImageURL = FileLocator.find(vBundle, vImagePath, null);
    ImageDescriptor vImageDesc = ImageDescriptor.createFromURL(vImageURL);
    aImage = vImageDesc.createImage();
    aIcon = new Label(vTopComposite, SWT.NONE);
    aIcon.setBackground(vContainer.getBackground());
    aIcon.setImage(aImage);
    aIcon.setToolTipText("Click here to toggle GUI debug mode on/off");
    aIcon.addMouseListener(new MouseListener() {
      @Override
      public void mouseUp(MouseEvent pE) {
        // not needed
      }

      @Override
      public void mouseDown(MouseEvent pE) {
        // Clicking the icon flips its background between white and dark red. Nothing else changes
        // until save stores the flag.
        if (aIcon.getBackground().equals(Display.getDefault().getSystemColor(SWT.COLOR_WHITE))) {
          aIcon.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
        } else {
          aIcon.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        }
      }

      @Override
      public void mouseDoubleClick(MouseEvent pE) {
        // not needed
      }
    });

    Label vText = new Label(vTopComposite, SWT.NONE);
    vText.setText(Messages.SettingsDialog_ButtonText);
    vText.setFont(aButtonFont);
    vText.setBackground(vContainer.getBackground());
    vText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

    // The settings body sits in a vertically scrolling area, so content taller than the dialog can
    // still be reached.
    ScrolledComposite vScrolledComposite = new ScrolledComposite(vContainer, SWT.V_SCROLL);
    GridLayout vScrolledCompositeLayout = new GridLayout();
    vScrolledCompositeLayout.numColumns = 1;
    vScrolledCompositeLayout.marginLeft = 0;
    vScrolledCompositeLayout.marginRight = 0;
    vScrolledCompositeLayout.marginTop = 0;
    vScrolledCompositeLayout.marginBottom = 0;
    vScrolledComposite.setLayout(vScrolledCompositeLayout);
    vScrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    if (ClientGUI.DEBUG_COLORS) {
      vScrolledComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW));
    }

    Composite vComposite = new Composite(vScrolledComposite, SWT.NONE);
    GridLayout vLayout = new GridLayout();
    vLayout.numColumns = 1;
    vLayout.marginLeft = aHorizontalMargin;
    vLayout.marginRight = aHorizontalMargin;
    vLayout.verticalSpacing = (int) Math.round(10.0 * RepairClientUtils.COEFF_700_VS_600);
    vComposite.setLayout(vLayout);
    vComposite.setBackground(vContainer.getBackground());
    if (ClientGUI.DEBUG_COLORS) {
      vComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
    }

    // Whether the usage checkbox section and its separator are built at all depends on this
    // configuration flag.
    GausService aGausService = LookupServices.getServiceFromBundle(getClass(), GausService.class);
    if (aGausService.getConfiguration().shouldSendGausRUM()) {
      Composite vCheckboxesContentComposite = new Composite(vComposite, SWT.NONE);
      vCheckboxesContentComposite.setBackground(vContainer.getBackground());
      if (ClientGUI.DEBUG_COLORS) {
        vCheckboxesContentComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
      }
      GridLayout vCheckboxesContentCompositeLayout = new GridLayout();
      vCheckboxesContentCompositeLayout.marginTop = 0;
      vCheckboxesContentCompositeLayout.marginBottom = 0;
      vCheckboxesContentCompositeLayout.marginWidth = 0;
      vCheckboxesContentCompositeLayout.marginHeight = 0;
      vCheckboxesContentCompositeLayout.verticalSpacing = 0;
      vCheckboxesContentComposite.setLayout(vCheckboxesContentCompositeLayout);
      GridData vCheckboxesContentGridData = new GridData();
      vCheckboxesContentGridData.verticalIndent = (int) Math.round(3.0 * RepairClientUtils.COEFF_700_VS_600);
      vCheckboxesContentComposite.setLayoutData(vCheckboxesContentGridData);

      Composite vUsageCheckboxComposite = new Composite(vCheckboxesContentComposite, SWT.NONE);
      GridLayout vUsageCheckBoxLayout = new GridLayout();
      vUsageCheckBoxLayout.horizontalSpacing = 10;
      vUsageCheckBoxLayout.numColumns = 2;
      vUsageCheckboxComposite.setLayout(vUsageCheckBoxLayout);
      vUsageCheckboxComposite.setBackground(vContainer.getBackground());
      if (ClientGUI.DEBUG_COLORS) {
        vUsageCheckboxComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
      }

      aUsageCheckbox = new Checkbox(vUsageCheckboxComposite, SWT.NONE, 20);
      aUsageCheckbox.setCenterColor(vContainer.getBackground());
      aUsageCheckbox.setCheckColor(aButtonColor);
      aUsageCheckbox.setForegroundColor(aGrayTextColor);
      aUsageCheckbox.setFont(aNormalFont);
      aUsageCheckbox.setBackground(vContainer.getBackground());

      aUsageCheckboxText = new Label(vUsageCheckboxComposite, SWT.WRAP);
      aUsageCheckboxText.setText(Messages.Settings_SendAnonymousUsage);
      GridData vUsageCheckboxTextGridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
      vUsageCheckboxTextGridData.widthHint = 500;
      aUsageCheckboxText.setLayoutData(vUsageCheckboxTextGridData);
      aUsageCheckboxText.setFont(aBoldFont);
      aUsageCheckboxText.setBackground(vContainer.getBackground());
      aUsageCheckboxText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
      // Clicking the text toggles the checkbox just as clicking the box itself does.
      aUsageCheckboxText.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent pE) {
          super.mouseUp(pE);
          aUsageCheckbox.doClick();
        }
      });

      // This separator is drawn only together with the usage section, between it and the language
      // heading.
      Label vLanguageSeparator = new Label(vComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
      vLanguageSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      vLanguageSeparator.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    }
    Composite vLangHeadingComposite = new Composite(vComposite, SWT.NONE);
    vLangHeadingComposite.setBackground(vContainer.getBackground());
    GridLayout vLangHeadingLabelGridLayout = new GridLayout();
    vLangHeadingLabelGridLayout.marginTop = 12;
    vLangHeadingLabelGridLayout.marginBottom = 5;
    vLangHeadingComposite.setLayout(vLangHeadingLabelGridLayout);
    Label vLangHeadingLabel = new Label(vLangHeadingComposite, SWT.NONE);
    vLangHeadingLabel.setText(Messages.SettingsDialog_Language);
    vLangHeadingLabel.setFont(aButtonFont);
    vLangHeadingLabel.setBackground(vContainer.getBackground());
    vLangHeadingLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

    // languages combo box
    aLanguagesCombo = new Combo(vLangHeadingComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    aLanguagesCombo.setData("name", "Language_Combo");
    // The items are filled in LANGUAGE_NAMES order, so a selection index maps straight back to a
    // language code.
    String[] vLanguageList = new String[LANGUAGE_NAMES.size()];
    for (int i = 0; i < LANGUAGE_NAMES.size(); i++) {
      vLanguageList[i] = LANGUAGE_MAP.get(LANGUAGE_NAMES.get(i));
    }
    GridData vLanguagesComboGridData = new GridData();
    vLanguagesComboGridData.horizontalAlignment = SWT.FILL;
    vLanguagesComboGridData.grabExcessHorizontalSpace = true;
    aLanguagesCombo.setLayoutData(vLanguagesComboGridData);
    aLanguagesCombo.setItems(vLanguageList);
    aLanguagesCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent pEvent) {
        // not needed
      }
    });

    Label vProxySeparator = new Label(vComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
    vProxySeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    vProxySeparator.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

    Composite vProxyHeadingComposite = new Composite(vComposite, SWT.NONE);
    vProxyHeadingComposite.setBackground(vContainer.getBackground());
    GridLayout vProxyHeadingLabelGridLayout = new GridLayout();
    vProxyHeadingLabelGridLayout.marginTop = 12;
    vProxyHeadingLabelGridLayout.marginBottom = 0;
    vProxyHeadingLabelGridLayout.marginHeight = 0;
    vProxyHeadingComposite.setLayout(vProxyHeadingLabelGridLayout);
    Label vProxyHeadingLabel = new Label(vProxyHeadingComposite, SWT.NONE);
    vProxyHeadingLabel.setText(Messages.Settings_ProxySettings);
    vProxyHeadingLabel.setFont(aButtonFont);
    vProxyHeadingLabel.setBackground(vContainer.getBackground());
    vProxyHeadingLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

    Composite vRadioButtonComposite = new Composite(vComposite, SWT.NONE);
    vRadioButtonComposite.setBackground(vContainer.getBackground());
    GridLayout vRadioButtonCompositeGridLayout = new GridLayout();
    vRadioButtonCompositeGridLayout.marginTop = 0;
    vRadioButtonCompositeGridLayout.marginBottom = 0;
    vRadioButtonCompositeGridLayout.marginHeight = 0;
    vRadioButtonComposite.setLayout(vRadioButtonCompositeGridLayout);
    if (ClientGUI.DEBUG_COLORS) {
      vRadioButtonComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
    }

    aRadioButtonGroup = new RadioButtonGroup();
    aRadioButtonGroup.setBackgroundColor(vContainer.getBackground());
    aRadioButtonGroup.setRingColor(aGrayTextColor);
    aRadioButtonGroup.setSelectedColor(aButtonColor);
    aRadioButtonGroup.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    aRadioButtonGroup.setFont(aBoldFont);
    // Buttons are added in the order direct, auto (Windows only), manual. Index 0, selected below,
    // is therefore always the direct mode until init selects the stored one.
    aRadioButtonGroup.addButton(new RadioButton(vRadioButtonComposite, SWT.NONE,
        20, Messages.Settings_ProxyNoProxy,
        ProxyService.ProxyConfigType.CONFIG_DIRECT.name()));
    if (ClientInfoHelper.getClientInfo().getOs().isWindows()) {
      aRadioButtonGroup.addButton(new RadioButton(vRadioButtonComposite, SWT.NONE,
          20, Messages.Settings_ProxyUseSystem,
          ProxyService.ProxyConfigType.CONFIG_AUTO.name()));
    }
    aRadioButtonGroup.addButton(new RadioButton(vRadioButtonComposite, SWT.NONE,
        20, Messages.Settings_ProxyManual,
        ProxyService.ProxyConfigType.CONFIG_MANUAL.name()));
    aRadioButtonGroup.setSelectedIndex(0);

    Composite vProxyFieldsComposite = new Composite(vComposite, SWT.NONE);
    vProxyFieldsComposite.setBackground(vContainer.getBackground());
    GridLayout vProxyFieldsCompositeGridLayout = new GridLayout();
    vProxyFieldsCompositeGridLayout.marginTop = 0;
    vProxyFieldsCompositeGridLayout.marginBottom = 5;
    vProxyFieldsCompositeGridLayout.numColumns = 2;
    vProxyFieldsComposite.setLayout(vProxyFieldsCompositeGridLayout);
    vProxyFieldsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite vAddressComposite = new Composite(vProxyFieldsComposite, SWT.NONE);
    vAddressComposite.setBackground(vContainer.getBackground());
    GridLayout vAddressCompositeGridLayout = new GridLayout();
    vAddressCompositeGridLayout.marginTop = 0;
    vAddressCompositeGridLayout.marginBottom = 2;
    vAddressComposite.setLayout(vAddressCompositeGridLayout);
    vAddressComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Label vAddressLabel = new Label(vAddressComposite, SWT.NONE);
    vAddressLabel.setText(Messages.Settings_ProxyAddress);
    vAddressLabel.setFont(aSmallFont);
    vAddressLabel.setBackground(vContainer.getBackground());
    vAddressLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    aAddressText = new Text(vAddressComposite, SWT.BORDER);
    aAddressText.setBackground(vContainer.getBackground());
    aAddressText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    aAddressText.setFont(aNormalFont);
    aAddressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite vPortComposite = new Composite(vProxyFieldsComposite, SWT.NONE);
    vPortComposite.setBackground(vContainer.getBackground());
    GridLayout vPortCompositeGridLayout = new GridLayout();
    vPortCompositeGridLayout.marginTop = 0;
    vPortCompositeGridLayout.marginBottom = 2;
    vPortComposite.setLayout(vPortCompositeGridLayout);
    GridData vPortGridData = new GridData();
    vPortGridData.widthHint = 150;
    vPortComposite.setLayoutData(vPortGridData);
    Label vPortLabel = new Label(vPortComposite, SWT.NONE);
    vPortLabel.setText(Messages.Settings_ProxyPort);
    vPortLabel.setFont(aSmallFont);
    vPortLabel.setBackground(vContainer.getBackground());
    vPortLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    aPortText = new Text(vPortComposite, SWT.BORDER);
    aPortText.setBackground(vContainer.getBackground());
    aPortText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    aPortText.setFont(aNormalFont);
    aPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The fields start disabled to match the direct selection; init enables them if the stored
    // mode is manual.
    aAddressText.setEnabled(false);
    aPortText.setEnabled(false);

    // The auto button does not exist outside Windows, so each lookup is null-checked before a
    // listener or cursor is attached.
    RadioButton vButton1 =
        aRadioButtonGroup.getButtonById(ProxyService.ProxyConfigType.CONFIG_DIRECT.name());
    if (vButton1 != null) {
      vButton1.addMouseListener(aNoFieldsListener);
    }
    RadioButton vButton2 =
        aRadioButtonGroup.getButtonById(ProxyService.ProxyConfigType.CONFIG_AUTO.name());
    if (vButton2 != null) {
      vButton2.addMouseListener(aNoFieldsListener);
    }
    RadioButton vButton3 =
        aRadioButtonGroup.getButtonById(ProxyService.ProxyConfigType.CONFIG_MANUAL.name());
    if (vButton3 != null) {
      vButton3.addMouseListener(aManualFieldsListener);
    }

    Composite vBottomComposite = new Composite(vContainer, SWT.NONE);
    vBottomComposite.setBackground(vContainer.getBackground());
    GridLayout vBottomCompositeGridLayout = new GridLayout();
    vBottomCompositeGridLayout.marginTop = 0;
    vBottomCompositeGridLayout.marginBottom = 0;
    vBottomCompositeGridLayout.numColumns = 2;
    vBottomComposite.setLayout(vBottomCompositeGridLayout);
    vBottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite vLeftComposite = new Composite(vBottomComposite, SWT.NONE);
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

    // 1st item
    Label vSaveLogs = new Label(vLeftComposite, SWT.NONE);
    vSaveLogs.setFont(aBoldFont);
    vSaveLogs.setBackground(vContainer.getBackground());
    vSaveLogs.setForeground(aButtonColor);
    vSaveLogs.setText(Messages.Settings_SaveLogs);
    vSaveLogs.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
    // Runs the log collection handler; any exception it throws is turned into an information
    // dialog instead of leaving the mouse handler.
    MouseListener vSaveLogsMouseListener = new MouseListener() {
      @Override
      public void mouseUp(MouseEvent pE) {
        // not needed
      }

      @Override
      public void mouseDown(MouseEvent pE) {
        CollectLogFilesHandler vHandler = new CollectLogFilesHandler();
        try {
          vHandler.run(getShell(), aImage);
        } catch (Exception e) {
          MessageDialog.openInformation(getShell(),
              Messages.Settings_SaveLogs, Messages.Settings_SaveLogsError);
        }
      }

      @Override
      public void mouseDoubleClick(MouseEvent pE) {
        // not needed
      }
    };
    vSaveLogs.addMouseListener(vSaveLogsMouseListener);
    // 2nd item
    if (!aOffline) {
      // This link is built only when the dialog is not in offline mode.
      Label vShowInstalled = new Label(vLeftComposite, SWT.NONE);
      vShowInstalled.setFont(aBoldFont);
      vShowInstalled.setBackground(vContainer.getBackground());
      vShowInstalled.setForeground(aButtonColor);
      vShowInstalled.setText(Messages.Settings_ShowInstalledFiles);
      vShowInstalled.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      MouseListener vShowInstalledMouseListener = new MouseListener() {
        @Override
        public void mouseUp(MouseEvent pE) {
          // not needed
        }

        @Override
        public void mouseDown(MouseEvent pE) {
          // The size report is computed first, then shown in a dialog that also offers a
          // clear-cache action.
          String vText = getStorageNumbers();
          CustomDialog vDialog =
              new CustomDialog(getShell(), Messages.Settings_ShowInstalledFiles, vText, 467, 510, false, false);
          vDialog.setImage(aImage);
          // Clear-cache action: posts a menu event, deletes every service the local repository
          // lists, tells the user, then closes the size dialog.
          ClearCacheFunction vFunction = () -> {
            getEventService().postEvent(new MenuClickEvent("clear-cache"));
            aLocalServiceRepo = getLocalServiceRepo();
            for (EssService vService : aLocalServiceRepo.getAllLocalServices()) {
              aLocalServiceRepo.deleteService(vService);
            }
            RCMessageDialog.showMessage(getShell().getDisplay(), Messages.SettingsDialog_CacheCleared);
            vDialog.close();
          };
          // The show event is posted before the clear-cache action is attached and the dialog is
          // opened.
          getEventService().postEvent(new MenuClickEvent("show-installed-files"));
          vDialog.setClearCacheFunction(Messages.SettingsDialog_ClearCache, vFunction);
          vDialog.open();
        }

        @Override
        public void mouseDoubleClick(MouseEvent pE) {
          // not needed
        }
      };
      vShowInstalled.addMouseListener(vShowInstalledMouseListener);
    }
    Composite vButtonsComposite = new Composite(vBottomComposite, SWT.NONE);
    RowLayout vButtonsLayout = new RowLayout();
    vButtonsLayout.spacing = 11;
    vButtonsComposite.setLayout(vButtonsLayout);
    GridData vButtonsGridData = new GridData();
    vButtonsGridData.grabExcessHorizontalSpace = true;
    vButtonsGridData.horizontalAlignment = SWT.END;
    vButtonsGridData.verticalAlignment = SWT.END;
    vButtonsGridData.verticalIndent = (int) Math.round(16.0 * RepairClientUtils.COEFF_700_VS_600);
    vButtonsComposite.setLayoutData(vButtonsGridData);
    vButtonsComposite.setBackground(vContainer.getBackground());

    // Cancel button
    Button aCancelButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
    aCancelButton.setBackgroundColor(aButtonDisabledColor);
    aCancelButton.setSelectedBackgroundColor(aButtonFocusedColor);
    aCancelButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    aCancelButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    aCancelButton.setFont(aButtonFont);
    aCancelButton.setText(Messages.Global_NavigationCancel);
    aCancelButton.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent pE) {
        // Cancel releases the resources and closes the shell without saving anything.
        dispose();
        pParent.getShell().close();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent pE) {
        // not needed
      }
    });

    // Save button
    Button aSaveButton = new Button(vButtonsComposite, SWT.NONE, ClientGUI.aButtonMarginX, ClientGUI.aButtonMarginY);
    aSaveButton.setBackgroundColor(aButtonColor);
    aSaveButton.setSelectedBackgroundColor(aButtonFocusedColor);
    aSaveButton.setDisabledColor(aButtonDisabledColor);
    aSaveButton.setTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    aSaveButton.setSelectedTextColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    aSaveButton.setFont(aButtonFont);
    aSaveButton.setText(Messages.Settings_Save);
    aSaveButton.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent pE) {
        // The dialog closes and reports OK only when save returns true. A false result, such as
        // invalid manual proxy input or a failed connection test, keeps it open so the user can
        // correct it.
        if (save()) {
          dispose();
          pParent.getShell().close();
          setReturnCode(Dialog.OK);
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent pE) {
        // not needed
      }
    });

    if (aUsageCheckbox != null) {
      aUsageCheckbox.setCursor(vHandCursor);
    }
    if (aUsageCheckboxText != null) {
      aUsageCheckboxText.setCursor(vHandCursor);
    }
    aLanguagesCombo.setCursor(vHandCursor);
    if (vButton1 != null) {
      vButton1.setCursor(vHandCursor);
    }
    if (vButton2 != null) {
      vButton2.setCursor(vHandCursor);
    }
    if (vButton3 != null) {
      vButton3.setCursor(vHandCursor);
    }
    aCancelButton.setCursor(vHandCursor);
    aSaveButton.setCursor(vHandCursor);

    // The content expands in both directions, and its minimum size is recomputed for the current
    // width on each resize. The wrapped labels then get their real height, and the scroll bar
    // appears only when that height exceeds the visible area.
    vScrolledComposite.setContent(vComposite);
    vScrolledComposite.setExpandHorizontal(true);
    vScrolledComposite.setExpandVertical(true);
    vScrolledComposite.addListener(SWT.Resize, event -> {
      int width = vScrolledComposite.getClientArea().width;
      vScrolledComposite.setMinSize(vScrolledComposite.computeSize(width, SWT.DEFAULT));
    });

    // init runs last because it fills the widgets built above.
    init();

    BidiUtils.applyTextDirection(vContainer, BidiUtils.BTD_DEFAULT);

    return vContainer;
  }

  /**
   * Builds a three-part text separated by blank lines: the size of the working directory without
   * the cache, the size of the localstorage cache under the app data path, and the free space on
   * the cache's volume. The steps run cache size, free space, working directory, and each value
   * stays "?" if its step is not reached. An IOException or NullPointerException is swallowed, so
   * a missing localstorage folder (Files.walk throws) leaves all three as "?" and the dialog still
   * opens.
   */
  private String getStorageNumbers() {
    String vUserDirSizeString = "?";
    String vFreeSizeString = "?";
    String vStorageUsageString = "?";
    try {
      File vFileStorageDir = new File(FileSystemHelper.getInstance().getAppDataPath()
          + File.separator + "localstorage");
      long vStorageUsage;
      try (Stream<java.nio.file.Path> vWalk = Files.walk(vFileStorageDir.toPath())) {
        // The walk includes directory entries as well as files, and each entry adds its
        // File.length.
        vStorageUsage = vWalk.mapToLong(p -> p.toFile().length()).sum();
      }
      vStorageUsageString = FileUtils.formatSize(vStorageUsage);

      long vFreeSize = vFileStorageDir.getUsableSpace();
      vFreeSizeString = FileUtils.formatSize(vFreeSize);

      // The working directory from user.dir, passed through stripMacOSFromPath, is measured last.
      String vPath = RepairClientUtils.stripMacOSFromPath(System.getProperty("user.dir"));
      File vUserDir = Paths.get(vPath).toFile();
      long vUserDirSize;
      try (Stream<java.nio.file.Path> vWalk = Files.walk(vUserDir.toPath())) {
        // Entries whose parent path starts with the cache folder's absolute path are skipped, so a
        // cache inside the working directory is not counted twice. If the working directory is a
        // filesystem root, the root entry has no parent and the NullPointerException below is
        // raised.
        vUserDirSize = vWalk.
            filter(p -> !p.getParent().toString().startsWith(vFileStorageDir.getAbsolutePath())).
            mapToLong(p -> p.toFile().length()).sum();
      }
      vUserDirSizeString = FileUtils.formatSize(vUserDirSize);
    } catch (IOException | NullPointerException e1) {
    }
    // Each label gets one trailing space before its value; for example, a label "Cache:" becomes
    // "Cache: " followed by the formatted size.
    return padWithTrailingSpace("Xperia Companion:") + vUserDirSizeString + System.lineSeparator() + System.lineSeparator()
        + padWithTrailingSpace(Messages.SettingsDialog_Cache) + vStorageUsageString + System.lineSeparator() + System.lineSeparator()
        + padWithTrailingSpace(Messages.SettingsDialog_FreeDiskSpace) + vFreeSizeString;
  }

  /**
   * Adds one space unless the string already ends with one; a null argument throws.
   */
  private String padWithTrailingSpace(String pString) {
    if (!pString.endsWith(" ")) {
      return pString + " ";
    } else {
      return pString;
    }
  }

  @Override
  protected Point getInitialSize() {
    // Fixed initial size in pixels.
    return new Point(630, 630);
  }

  /**
   * Loads current values into the widgets and records the starting state that save compares
   * against: aOldUsage, the language index in aSetAutoLangAtStart, aConfigType and
   * aOriginalConfig. It reads fields that createDialogArea creates, so it must run after them.
   */
  protected void init() {
    IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(PREFERENCES_ID);
    // Fallback for every path that cannot use a stored or system language; with the current code
    // list "en" sits at index 5.
    int vIndexEng = LANGUAGE_NAMES.indexOf("en");
    if (aUsageCheckbox != null) {
      // aOldUsage is loaded only when the checkbox exists, matching save, which reads the checkbox
      // only in that case.
      aOldUsage = vNode.getBoolean(PREFERENCES_ANONYMOUS_USAGE, ANONYMOUS_USAGE_DEFAULT);
      aUsageCheckbox.setSelection(aOldUsage);
    }

    boolean vDebug = vNode.getBoolean(PREFERENCES_DEBUG_COLORS, false);

    // Restores the icon colour, so save writes the same debug flag back unless the user clicks the
    // icon.
    if (vDebug) {
      aIcon.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
    } else {
      aIcon.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    }

    try {
      // readOptions fills aIniParser, aOptionList and aLanguageOption. An IOException jumps to the
      // handler below, which makes English the automatic choice.
      readOptions();
      if (aLanguageOption != null) {
        String vOptionValue = aLanguageOption.getValue();
        int vIndex = LANGUAGE_NAMES.indexOf(vOptionValue);
        // A valid -nl value leaves aSetAutoLangAtStart at -1, which marks the language as coming
        // from the file.
        if (vIndex >= 0) {
          aLanguagesCombo.select(vIndex);
        } else {
          // invalid option value, we set English and remove -nl option
          aLanguagesCombo.select(vIndexEng);
          aSetAutoLangAtStart = vIndexEng;
          // Removing the option from aOptionList drops the invalid entry from any later write.
          // Clearing aLanguageOption makes save insert a fresh -nl option rather than edit the
          // removed one.
          aOptionList.remove(aLanguageOption);
          aLanguageOption = null;
        }
      } else {
        // Without an -nl option, the JVM's user.language picks the entry. For example, "de"
        // selects Deutsch at index 3 and records 3 as the automatic choice; a code with no entry
        // falls back to English. Only the language part is compared, so zh_HK is never chosen this
        // way.
        String vUserLanguage = System.getProperty("user.language");
        if (vUserLanguage != null) {
          int vIndex = LANGUAGE_NAMES.indexOf(vUserLanguage);
          if (vIndex >= 0) {
            aLanguagesCombo.select(vIndex);
            aSetAutoLangAtStart = vIndex;
          } else {
            // we set English by default
            aLanguagesCombo.select(vIndexEng);
            aSetAutoLangAtStart = vIndexEng;
          }
        } else {
          // user.language is not set, we set English by default
          aLanguagesCombo.select(vIndexEng);
          aSetAutoLangAtStart = vIndexEng;
        }
      }
    } catch (IOException pIoException) {
      // Something went wrong, set and use the default language
      aLanguagesCombo.select(vIndexEng);
      aSetAutoLangAtStart = vIndexEng;
      // This failure is printed to standard output, not logged through aLogger.
      System.out.println(pIoException.getLocalizedMessage());
    }

    // The radio button whose id equals the stored mode's name is selected. The field state below
    // is synced only when such a button exists.
    ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
    aConfigType = vProxyService.getCurrentConfig();
    Optional<URL> vApplicationUpdateUrl = getUpdateApplicationHandlerService().getApplicationUpdateUrl();
    aRadioButtonGroup.setSelectedId(aConfigType.name());
    String vHost = "";
    int vPort = 0;
    RadioButton vButton = aRadioButtonGroup.getButtonById(aConfigType.name());
    if (vButton != null) {
      // The stored mode drives the enabled state of the fields by calling the matching listener
      // directly.
      switch (ProxyService.ProxyConfigType.valueOf(vButton.getId())) {
        case CONFIG_AUTO:
        case CONFIG_DIRECT:
          aNoFieldsListener.mouseUp(null);
          break;
        case CONFIG_MANUAL:
          aManualFieldsListener.mouseUp(null);
          break;
        default:
          break;
      }
    }
    // The host and port shown are those of the manual configuration for the update URL, whatever
    // mode is active. get(0) requires getConfig to return at least one proxy, and a NO_PROXY
    // result leaves both fields empty.
    if (vApplicationUpdateUrl.isPresent()) {
      List<Proxy> vManualConfig =
          vProxyService.getConfig(ProxyService.ProxyConfigType.CONFIG_MANUAL, vApplicationUpdateUrl.get());
      Proxy vManualProxy = vManualConfig.get(0);
      if (!Proxy.NO_PROXY.equals(vManualProxy)) {
        // The cast relies on the manual proxy's address being an InetSocketAddress.
        InetSocketAddress vAddress = (InetSocketAddress) vManualProxy.address();
        vHost = vAddress.getHostName();
        vPort = vAddress.getPort();
      }
    } else {
      aLogger.error("No Update Application URL found");
      aLogger.error("initValues in SettingsDialog failed");
    }
    aAddressText.setText(vHost);
    // Port 0 is shown as an empty field.
    aPortText.setText(vPort == 0 ? "" : Integer.toString(vPort));
    ProxyConfig.Builder vProxyConfigBuilder = new ProxyConfig.Builder(aConfigType);
    if (aConfigType == ProxyService.ProxyConfigType.CONFIG_MANUAL) {
      // the original config keeps host and port only for a manual proxy
      vProxyConfigBuilder.host(vHost).port(vPort);
    }
    aOriginalConfig = vProxyConfigBuilder.build();
  }

  /**
   * Saves in this order: the usage preference (notifying the usage service when it changed), the
   * debug-colours flag, the ini language option, the preference flush, then the proxy settings.
   * Only the proxy step can return false, and by then everything else is already stored.
   */
  protected boolean save() {
    IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(PREFERENCES_ID);

    if (aUsageCheckbox != null) {
      boolean vNewUsageValue = aUsageCheckbox.getSelection();
      vNode.putBoolean(PREFERENCES_ANONYMOUS_USAGE, vNewUsageValue);
      notifyUBService(vNewUsageValue);
    }

    // True exactly when the icon currently shows dark red.
    vNode.putBoolean(PREFERENCES_DEBUG_COLORS,
        aIcon.getBackground().equals(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED)));

    // Non-null means readOptions read the file. The language branches below mark the file for
    // writing only when the selection differs from the starting point.
    if (aOptionList != null) {
      // the options were read from the file, so we change or add the -nl option if needed
      boolean vUpdateFile = false;
      String vOldValue = null;
      if (aLanguageOption != null) {
        vOldValue = aLanguageOption.getValue();
      }
      // For example, if the file holds -nl de (aSetAutoLangAtStart -1), picking Français sets the
      // option's value to fr and rewrites the file, while keeping Deutsch writes nothing.
      int vSelectedIndex = aLanguagesCombo.getSelectionIndex();
      if (vSelectedIndex < 0) {
        // invalid index, do nothing
      } else {
        // valid index: either the language was read from the file or it was set automatically at start
        if (aSetAutoLangAtStart < 0) {
          // auto was not set at start, the language was read from the file
          if (!LANGUAGE_NAMES.get(vSelectedIndex).equals(vOldValue)) {
            // the new option value differs from the option read from the file
            String vSelectedLang = LANGUAGE_NAMES.get(vSelectedIndex);
            if (aLanguageOption != null) {
              // change the existing option
              aLanguageOption.setValue(vSelectedLang);
            } else {
              // add new option at the top of the list
              aOptionList.add(0, new Option(NL_OPTION, vSelectedLang));
            }
            vUpdateFile = true;
          }
        }

        // For example, with no -nl option and user.language de, aSetAutoLangAtStart is 3. Choosing
        // index 3 again writes nothing; choosing English (index 5) inserts -nl en at the front of
        // the list.
        if (aSetAutoLangAtStart >= 0) {
          // auto was set at start
          if (vSelectedIndex != aSetAutoLangAtStart) {
            // we selected some language
            String vSelectedLang = LANGUAGE_NAMES.get(vSelectedIndex);
            if (aLanguageOption != null) {
              // we change the existing option
              aLanguageOption.setValue(vSelectedLang);
            } else {
              // add new option at the top of the list
              aOptionList.add(0, new Option(NL_OPTION, vSelectedLang));
            }
            vUpdateFile = true;
          }
        }
      }
      // Writing the file and showing the info message happen only when the language actually
      // changed; a failed write is only logged.
      if (vUpdateFile) {
        try {
          aIniParser.writeFile(aOptionList, Collections.<Option> emptyList());
          RCMessageDialog.showMessage(getShell().getDisplay(), Messages.SettingsDialog_ChangedLanguageInfo);
        } catch (IOException pIoException) {
          aLogger.error("Writing the ini file failed: " + pIoException.getLocalizedMessage());
        }
      }
    } else {
      // Reached only when reading the options failed. The list is started afresh, so the file
      // written holds at most the one -nl option added below.
      if (aOptionList == null) {
        // the options could not be read, start with an empty list
        aOptionList = new LinkedList<>();
      }
      int vSelectedIndex = aLanguagesCombo.getSelectionIndex();
      if (vSelectedIndex < 0) {
        // invalid index, do nothing
      } else {
        // An option is added only for a language other than the one init chose by itself. After a
        // read failure English is the automatic choice, so picking English leaves the list empty.
        if (aSetAutoLangAtStart != vSelectedIndex) {
          // user changed the selection to some another language, add the new option
          String vSelectedLang = LANGUAGE_NAMES.get(vSelectedIndex);
          aOptionList.add(0, new Option(NL_OPTION, vSelectedLang));
        }
      }
      // Unlike the branch above, the write and the message here happen even when no option was
      // added.
      try {
        aIniParser.writeFile(aOptionList, Collections.<Option> emptyList());
        RCMessageDialog.showMessage(getShell().getDisplay(), Messages.SettingsDialog_ChangedLanguageInfo);
      } catch (IOException pIoException) {
        // Something went wrong, do nothing
      }
    }
    // flush persists the preference changes made above to the backing store.
    try {
      vNode.flush();
    } catch (BackingStoreException e) {
      aLogger.error("Storing the preferences failed: " + e.getLocalizedMessage());
    }

    // checking proxy settings only after all other settings are saved
    return checkAndSaveProxySettings();
  }

/**
 * Applies the proxy settings selected by the user and tests the connection with them.
 * When the manual input is invalid nothing is applied; when the connection test fails
 * the original settings are restored.
 *
 * @return true if no selection exists or the selected settings were saved, false otherwise.
 */
  private boolean checkAndSaveProxySettings() {
    // With no button selected, nothing is applied and true is returned.
    RadioButton vRadioButton = aRadioButtonGroup.getSelectedButton();
    if (vRadioButton != null) {
      ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
      ProxyConfig vProxyConfig = null;
      // The button id is turned back into the enum; the ids are the enum names set when the
      // buttons were added.
      switch (ProxyService.ProxyConfigType.valueOf(vRadioButton.getId())) {
      case CONFIG_AUTO:
        // Auto mode uses the shared AUTO_REFRESH config from ProxyConfig.
        vProxyConfig = ProxyConfig.AUTO_REFRESH;
        break;
      case CONFIG_MANUAL:
        // Both inputs are trimmed before the checks. For example, " proxy.local " and "8080" give
        // host proxy.local and port 8080, "08080" also parses to 8080, and "70000" or "-1" is
        // rejected.
        String vAddress = aAddressText.getText().trim();
        String vPort = aPortText.getText().trim();
        // Address and port must both be non-empty and the port must parse as an int from 0 to
        // 65535; otherwise nothing is applied and the dialog stays open.
        if (!vAddress.isEmpty() && !vPort.isEmpty() && isDigits(vPort)
            && Integer.parseInt(vPort) >= 0 && Integer.parseInt(vPort) <= 65535) {
          vProxyConfig = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_MANUAL)
              .host(vAddress).port(Integer.parseInt(vPort)).build();
        } else {
          aLogger.debug("Some or all proxy input is invalid.");
          RCMessageDialog.showMessage(Display.getCurrent(), Messages.Settings_ProxyInvalidInput);
          return false;
        }
        break;
      case CONFIG_DIRECT:
        vProxyConfig = ProxyConfig.DIRECT;
        break;
      default:
        break;
      }
      if (vProxyConfig != null) {
        // The selection is applied to the proxy service before the test, because testConnection
        // takes its proxy from the service through getProxy.
        vProxyService.setProxyConfig(vProxyConfig);
        if (!testConnection()) {
          RCMessageDialog.showMessage(Display.getCurrent(), Messages.Settings_ProxyNoConnectionTest);
          // On failure the settings from init are put back, and false keeps the dialog open.
          vProxyService.setProxyConfig(aOriginalConfig);
          return false;
        }
        // save proxy settings
        vProxyService.setPreviousProxySetting(aOriginalConfig.getProxyConfigType());
        // The mode from init is recorded as the previous setting before the new settings are
        // saved.
        vProxyService.save();

        //Resetting cache
        CommunicationManager vCommunicationManager = getCommunicationManager();
        // After saving, the online cache is reset and listeners are told through a
        // ProxySettingsChangedEvent.
        vCommunicationManager.resetOnlineCache();
        //Notifying about the changed proxy settings
        getEventService().postEvent(new ProxySettingsChangedEvent());
      }
    }
    return true;
  }

/**
 * Checks if the given string can be parsed as an integer.
 * @param pPort String which shall be checked.
 * @return true if pPort is a valid integer, false otherwise.
 */
  private boolean isDigits(String pPort) {
    // Accepts whatever Integer.parseInt accepts, so "+80" and "-1" pass and the caller's range
    // check rejects negatives. "8o80", and "99999999999" which overflows int, fail and log a
    // warning.
    try {
      Integer.parseInt(pPort);
    } catch (NumberFormatException e) {
      aLogger.warn("Port not a valid number.");
      return false;
    }
    return true;
  }

  private boolean testConnection() {
    // Tests against the application update URL, passing the pattern "updateApplication" and the
    // proxy that getProxy derives for that URL.
    ConnectionTester aConnectionTester = ConnectionTesterFactory.getInstance().getConnectionTester();
    Optional<URL> vApplicationUpdateUrl = getUpdateApplicationHandlerService().getApplicationUpdateUrl();
    // Without an update URL the test counts as failed.
    if (!vApplicationUpdateUrl.isPresent()) {
      aLogger.error("No Update Application URL found");
      return false;
    }
    return aConnectionTester.testConnection(vApplicationUpdateUrl.get(),
        Pattern.compile("updateApplication"), getProxy(vApplicationUpdateUrl.get()));
  }

  /**
   * Returns the single proxy that the service's current mode yields for the URL. It returns null
   * when no mode is set or when the mode yields no proxy or several, such as a configuration
   * listing two proxies.
   */
  private Proxy getProxy(URL pTestUrl) {
    List<Proxy> vProxyList = Collections.<Proxy> emptyList();
    ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
    ProxyService.ProxyConfigType vCurrentConfig = vProxyService.getCurrentConfig();
    if (vCurrentConfig != null) {
      vProxyList = vProxyService.getConfig(vCurrentConfig, pTestUrl);
    }
    return vProxyList.size() == 1 ? vProxyList.get(0) : null;
  }

  /**
   * Releases the fonts, colours and the header image. It runs from Cancel, a successful Save and
   * the shell's dispose listener, and it needs createDialogArea to have run because aImage is
   * created there.
   */
  private void dispose() {
    aSmallFont.dispose();
    aNormalFont.dispose();
    aButtonFont.dispose();
    aBoldFont.dispose();
    aImage.dispose();
    aButtonColor.dispose();
    aGrayTextColor.dispose();
    aButtonDisabledColor.dispose();
    aButtonFocusedColor.dispose();
  }

  private void notifyUBService(boolean pAnonymousUsageAllowed) {
    // Acts only when the saved value differs from the one loaded in init. Starting or stopping the
    // usage service runs on a new thread, off the UI thread, and is skipped when the service is
    // not found.
    if (aOldUsage != pAnonymousUsageAllowed) {
      new Thread(
          () -> getUBService().ifPresent((UBService vService) -> {
            if (pAnonymousUsageAllowed) {
              vService.initializeService(true);
            } else {
              vService.shutdownService();
            }
          })).start();
    }
  }

  private Optional<UBService> getUBService() {
    // A null result from the bundle lookup becomes an empty Optional.
    return Optional.<UBService> ofNullable(LookupServices.getServiceFromBundle(getClass(), UBService.class));
  }

  /**
   * Re-reads the ini file at the path from RepairClientUtils. aLanguageOption is reset first; if
   * several -nl options exist, it ends on the last one. A failure in readFile propagates to init
   * and leaves aOptionList unassigned, which is null on the first read.
   */
  void readOptions() throws IOException {
    aLanguageOption = null;
    String vIniPath = RepairClientUtils.getIniFilePath();
    aIniParser = new IniFileParser(vIniPath);
    aOptionList = aIniParser.readFile();
    for (Option vOption : aOptionList) {
      if (vOption.getName().equals(NL_OPTION)) {
        aLanguageOption = vOption;
      }
    }
  }

  /**
   * Configures the dialog for execution when application is offline.
   */
  public void setOffline() {
    // Has an effect only if called before the dialog area is created.
    aOffline = true;
  }

  /**
   * Looks the repository up through OSGi once, with UpdatePhoneThread as the lookup class, and
   * caches it in aLocalServiceRepo.
   */
  private LocalServiceRepo getLocalServiceRepo() {
    if (aLocalServiceRepo == null) {
      OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(UpdatePhoneThread.class);
      aLocalServiceRepo = vOsGiServiceLookUp.getService(LocalServiceRepo.class);
    }
    return aLocalServiceRepo;
  }

  /**
   * A fresh lookup on every call; unlike the local service repository, nothing is cached.
   */
  private UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
    return LookupServices.getServiceFromBundle(getClass(), UpdateApplicationHandlerService.class);
  }

  private CommunicationManager getCommunicationManager() {
    return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
  }

  private EventService getEventService() {
    return LookupServices.getServiceFromBundle(getClass(), EventService.class);
  }
}
