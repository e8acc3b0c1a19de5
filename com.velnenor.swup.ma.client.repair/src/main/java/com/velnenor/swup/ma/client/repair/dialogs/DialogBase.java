/*
 * Base for the project's dialogs on top of JFace Dialog. It creates no buttons in the button bar,
 * centres the shell on the monitor that holds the shell's centre, and maps requested shell styles
 * to one of two style sets. addMouseListener lets the user drag the shell from anywhere by
 * installing one listener as a display-wide filter for mouse down, up and move.
 * removeMouseListener takes those filters off again.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class DialogBase extends Dialog {
  /**
   * Constructor
   * 
   * @param pShell parent shell
   */
  public DialogBase(Shell pShell) {
    super(pShell);
  }

  /**
   * Only this exact value passed to setShellStyle selects a system-modal, always-on-top shell.
   */
  public static final int ALWAYS_ON_TOP_AND_MODAL = 4096;
  private Composite aComposite;
  private Listener aListener;

  /**
   * Creates no buttons; only removes the button bar margin.
   *
   * @param parent the button bar
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // No buttons are added. The bar's marginHeight is zeroed so that the empty bar takes up no
    // vertical space.
    GridLayout layout = (GridLayout) parent.getLayout();
    layout.marginHeight = 0;
  }

  /**
   * Initialize the bounds.
   */
  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    centerShell(getShell());
  }

  /**
   * Centres the shell within the monitor's full bounds. For example, a monitor at x = 1920 that is
   * 1920 wide and a shell that is 600 wide give x = 1920 + (1920 − 600) / 2 = 2580.
   */
  protected void centerShell(Shell shell) {
    Monitor vMonitor = getCurrentMonitor(shell);
    Rectangle vBounds = vMonitor.getBounds();
    Rectangle vRect = shell.getBounds();
    int vX = vBounds.x + (vBounds.width - vRect.width) / 2;
    int vY = vBounds.y + (vBounds.height - vRect.height) / 2;
    shell.setLocation(vX, vY);
  }

  /**
   * Picks the first monitor whose client area contains the shell's centre point. Falls back to the
   * primary monitor when no monitor contains it, for example when the shell is still off screen.
   */
  private Monitor getCurrentMonitor(Shell shell) {
    int vX, vY;
    Rectangle vShellBounds = shell.getBounds();
    vX = vShellBounds.x + (vShellBounds.width / 2);
    vY = vShellBounds.y + (vShellBounds.height / 2);

    for (Monitor vMonitor : Display.getDefault().getMonitors()) {
      Rectangle vMonitorArea = vMonitor.getClientArea();
      if (vMonitorArea.contains(vX, vY)) {
        return vMonitor;
      }
    }

    return Display.getDefault().getPrimaryMonitor();
  }

  
  @Override
  protected void setShellStyle(int pStyle) {
    // Any other requested style, including combined flags, is replaced with a tool window that is
    // modal to the application.
    if (pStyle == ALWAYS_ON_TOP_AND_MODAL) {
      super.setShellStyle(SWT.SYSTEM_MODAL | SWT.ON_TOP);
    } else {
      super.setShellStyle(SWT.TOOL | SWT.APPLICATION_MODAL);
    }
  }

  /**
   * Only the first call installs the listener. Later calls are ignored until removeMouseListener
   * clears aListener.
   */
  public void addMouseListener(Composite pComposite) {
    if (aListener != null) {
      return;
    }
    aComposite = pComposite;
    aListener = new Listener() {
      // Press point in the pressed widget's coordinates; it is null while no button is held, so
      // moves without a press are ignored.
      Point vOrigin;
      @Override
      public void handleEvent(Event vEvent) {
        switch (vEvent.type) {
          case SWT.MouseDown:
            vOrigin = new Point(vEvent.x, vEvent.y);
            break;
          case SWT.MouseUp:
            vOrigin = null;
            break;
          case SWT.MouseMove:
            if (vOrigin != null && aComposite != null && !aComposite.isDisposed()) {
              /* We don't want to move shell if we are over Text */
              if (vEvent.widget.getClass() == Text.class) {
                vEvent.type = SWT.None;
                break;
              }
              /* Control location must be relative to
               * its parent, not relative to the display. */
              Point vPoint = aComposite.getShell().getDisplay().map(getShell(), null, vEvent.x,
                  vEvent.y);
              // The pointer is mapped to display coordinates and the shell is placed so that the
              // press point stays under it. For example, an origin of (30,10) and a mapped point
              // of (500,300) move the shell to (470,290).
              getShell().setLocation(vPoint.x - vOrigin.x,
                  vPoint.y - vOrigin.y);
            }
            break;
          default:
            break;
        }


      }
    };
    // Display filters see mouse events for every widget, so the drag works from any child control.
    aComposite.getDisplay().addFilter(SWT.MouseDown, aListener);
    aComposite.getDisplay().addFilter(SWT.MouseUp, aListener);
    aComposite.getDisplay().addFilter(SWT.MouseMove, aListener);
  }


  /**
   * Returns early when no composite is stored or it is disposed. Otherwise it removes the three
   * filters and clears both fields so that addMouseListener can install the listener again.
   */
  public void removeMouseListener() {
    if (aComposite == null || aComposite.isDisposed()) {
      return;
    }
    aComposite.getDisplay().removeFilter(SWT.MouseDown, aListener);
    aComposite.getDisplay().removeFilter(SWT.MouseUp, aListener);
    aComposite.getDisplay().removeFilter(SWT.MouseMove, aListener);
    aComposite = null;
    aListener = null;
  }
}
