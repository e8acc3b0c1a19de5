/*
 * Draws a fixed-size card button: a rounded outline with an image and a centred caption, which
 * becomes a filled rounded shape with a second image while the pointer is over it. Mouse enter and
 * exit flip the hover flag and repaint. Releasing a mouse button on an enabled button sends a
 * selection event to every registered listener. The image and text must be set before the first
 * paint, and the selected image before the pointer first enters.
 */
package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ImageButton extends Canvas {

    private ListenerList<SelectionListener> aSelectionListener = new ListenerList<SelectionListener>();
    private boolean aMouseOver = false;
    private Image aImage;
    private String aText;
    private Color aTextColor;
    /**
     * Button size in pixels, read by paint and computeSize; no setter changes it.
     */
    private int aSizeX = 210;
    private int aSizeY = 150;
    private boolean aEnabled = true;
    private Color aSelectedColor;    
    private Image aSelectedImage;


    public ImageButton(Composite pParent, int pStyle) {
        super(pParent, pStyle);

        addListeners();
    }

    private void addListeners() {

        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent pE) {
                GC vGC = pE.gc;

                // Corner arcs are a fifth of each side, 42 by 30 at the default size. The image is
                // centred across and placed a third of the way down the free height, so a 90 px
                // tall image starts at y 20 and the caption's top sits at (150 + 90) / 2 = 120.
                if (!aMouseOver) {
                    vGC.setForeground(getTextColor());
                    vGC.drawRoundRectangle(0, 0, aSizeX - 1, aSizeY - 1, (int)(aSizeX / 5.0), (int)(aSizeY / 5.0));
                    vGC.drawImage(aImage, (int) ((aSizeX - aImage.getBounds().width) / 2.0), (int)((aSizeY - aImage.getBounds().height) / 3.0));
                    vGC.setFont(getFont() != null ? getFont() : vGC.getFont());
                    Point vTextExtent = vGC.textExtent(aText);
                    vGC.drawText(aText, (int)((aSizeX - vTextExtent.x) / 2.0), (int)(1.0 * (aSizeY + aImage.getBounds().height) / 2.0), true);
                } else {
                	// Hover inverts the look: the shape is filled in the text colour and the
                	// caption is drawn in the selected colour. The caption position still uses
                	// aImage's height, so it stays in the same place in both states.
                	vGC.setForeground(getSelectedColor());
                    vGC.setBackground(getTextColor());
                    vGC.fillRoundRectangle(0, 0, aSizeX - 1, aSizeY - 1, (int)(aSizeX / 5.0), (int)(aSizeY / 5.0));                   
                    vGC.drawImage(aSelectedImage, (int)((aSizeX - aSelectedImage.getBounds().width) / 2.0), (int)((aSizeY - aSelectedImage.getBounds().height) / 3.0));
                    vGC.setFont(getFont() != null ? getFont() : vGC.getFont());
                    Point vTextExtent = vGC.textExtent(aText);
                    vGC.drawText(aText, (int)((aSizeX - vTextExtent.x) / 2.0), (int)((aSizeY + aImage.getBounds().height) / 2.0), true);
                }
            }
        });

        addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                aMouseOver = true;
                redraw();
            }

            public void mouseExit(MouseEvent e) {
                aMouseOver = false;
                redraw();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Selection fires on mouse release only while enabled; the release position is not
                // checked.
                if (aEnabled) {
                    notifySelectionListener(e);
                }
            }
        });
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        // SWT.DEFAULT hints are -1, so the button's own size wins unless a larger hint is given.
        return super.computeSize(Math.max(aSizeX, wHint), Math.max(aSizeY, hHint), changed);
    }
    
    public void setImage(Image pImage) {
        // Ignored when the style includes bit 4; otherwise the new image appears after the
        // repaint.
        if ((getStyle() & 4) != 0)
            return;
        aImage = pImage;
        redraw();
    }
    
    public void setSelectedImage(Image pImage) {
        if ((getStyle() & 4) != 0)
            return;
        aSelectedImage = pImage;
        redraw();
    }

    public void setText(String pText) {
        if ((getStyle() & 4) != 0)
            return;
        aText = pText;
        redraw();
    }
    
    /**
     * Takes effect at the next repaint, since no redraw is requested here.
     */
    public void setTextColor(Color pColor) {
        aTextColor = pColor;
    }

    public Color getTextColor() {
        return aTextColor;
    }

    public Color getSelectedColor() {
        return aSelectedColor;
    }

     public void setSelectedColor(Color pColor) {
         aSelectedColor = pColor;
     }
    
    /**
     * Each listener gets its own SelectionEvent built from a fresh Event that carries only the
     * source widget, so coordinates and button stay at their defaults; widgetDefaultSelected is
     * never called.
     */
    protected void notifySelectionListener(MouseEvent pEvent) {
        for (Object vListener : aSelectionListener.getListeners()) {
            SelectionListener vSelectionListener = (SelectionListener) vListener;
            Event vEvent = new Event();
            vEvent.widget = pEvent.widget;
            SelectionEvent pSelectionEvent = new SelectionEvent(vEvent);
            vSelectionListener.widgetSelected(pSelectionEvent);
        }
    }

    public void addSelectionListener(SelectionListener pListener) {
        // Null listeners are ignored here and in removeSelectionListener.
        if (pListener != null)
            aSelectionListener.add(pListener);
    }

    public void removeSelectionListener(SelectionListener pListener) {
        if (pListener != null)
            aSelectionListener.remove(pListener);
    }

    /**
     * Only gates selection events; hover feedback keeps working and the native control's enabled
     * state is not touched.
     */
    public void setEnabled(boolean pEnabled) {
        aEnabled = pEnabled;
    }

    public boolean getEnabled() {
        return aEnabled;
    }
}
