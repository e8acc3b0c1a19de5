package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * An SWT widget used to display an Image that accept selection events.
 */
public class SelectableImage extends Canvas {
    /**
     * Listeners fire on every mouse-up while enabled. The widget keeps no selection state of its
     * own.
     */
    private ListenerList<SelectionListener> aSelectionListener =
            new ListenerList<SelectionListener>();
    private boolean aEnabled = true;
    private Image aImage;

    /**
     * Constructor.
     *
     * @param pParent widget parent
     * @param pStyle widget style
     */
    public SelectableImage(Composite pParent, int pStyle) {
        super(pParent, pStyle);
        addListeners();
    }

    private void addListeners() {
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent pE) {
                GC vGC = pE.gc;
                // The image is drawn unscaled at the top-left corner, and anything beyond the
                // canvas is clipped.
                vGC.drawImage(aImage, 0, 0);
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent pE) {
                if (aEnabled) {
                    notifySelectionListener(pE);
                }
            }
        });
    }

    /**
     * Specifies the dimension of the widget.
     *
     * @param pWhint width hint
     * @param pHhint height hint
     * @param pChanged changed flag
     * @return the correct Point
     */
    @Override
    public Point computeSize(int pWhint, int pHhint, boolean pChanged) {
        // Sizes to the image's pixel dimensions, so setImage must be called before layout. The
        // hints can only enlarge the result.
        return super.computeSize(Math.max(aImage.getImageData().width, pWhint),
                Math.max(aImage.getImageData().height, pHhint),
                pChanged);
    }

    /**
     * Sets the image shown by the widget; ignored when style bit 4 is set.
     *
     * @param pImage the image.
     */
    public void setImage(Image pImage) {
        if ((getStyle() & 4) != 0) {
            return;
        }
        aImage = pImage;
        redraw();
    }

    /**
     * Notifies the SelectionListeners of a selection caused by the given mouse event.
     *
     * @param pEvent
     *            the mouse event which occurred
     */
    protected void notifySelectionListener(final MouseEvent pEvent) {
        // getListeners returns a copy, so a listener may remove itself during dispatch.
        for (Object vListener : aSelectionListener.getListeners()) {
            final SelectionListener vSelectionListener = (SelectionListener) vListener;
            final Event vEvent = new Event();
            // This widget becomes the event source returned by getSource().
            vEvent.widget = pEvent.widget;
            final SelectionEvent pSelectionEvent = new SelectionEvent(vEvent);
            vSelectionListener.widgetSelected(pSelectionEvent);
        }
    }

    public void addSelectionListener(SelectionListener pListener) {
        if (pListener != null) {
            aSelectionListener.add(pListener);
        }
    }

    public void removeSelectionListener(SelectionListener pListener) {
        if (pListener != null) {
            aSelectionListener.remove(pListener);
        }
    }

    /**
     * Only this flag changes. Clicks stop notifying listeners, but painting continues.
     */
    public void setEnabled(boolean pEnabled) {
        aEnabled = pEnabled;
    }

    public boolean getEnabled() {
        return aEnabled;
    }
}
