/*
 * Callbacks for a popup being shown or dismissed, item taps by position, and order state changes
 * with their payment order IDs.
 */
package ui.popup.edge;

import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.buy.OrderStateEvent;

import java.util.ArrayList;

public interface PopupCallback {

    void onPopupShow(BasePopupView popupView);

    void onItemClick(int position);

    void onPopupDismiss(BasePopupView popupView);

    void onOrderStateChanged(int code, ArrayList<String> payOrderIds, boolean data, OrderStateEvent event);
}
