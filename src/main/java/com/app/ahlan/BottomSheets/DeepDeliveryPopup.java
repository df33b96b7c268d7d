/*
 * Shows the vendor name from a deep-link answer in a bottom sheet titled with the delivery string,
 * reusing the deep_popup layout that the pick-up sheet also uses.
 */
package com.app.ahlan.BottomSheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ahlan.Models.deep_linking.DeepLinkingResponse;
import com.app.ahlan.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The delivery choice for the vendor of a shared link.
 */
public class DeepDeliveryPopup extends BottomSheetDialogFragment {

    /**
     * Held for the view's whole life; onCreateView reads it, so a non-null response must be passed
     * in.
     */
    private final DeepLinkingResponse deepLinkingResponse;

    public DeepDeliveryPopup(DeepLinkingResponse deepLinkingResponse, Context context) {
        this.deepLinkingResponse = deepLinkingResponse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deep_popup, container, false);
        ((TextView) view.findViewById(R.id.sheetTitle)).setText(R.string.delivery);
        // Vendor details may be absent from the answer; the text then keeps whatever the
        // deep_popup layout gives it, and the tests expect an empty sheet.
        if (deepLinkingResponse.getVendorDetails() != null) {
            ((TextView) view.findViewById(R.id.sheetText)).setText(deepLinkingResponse.getVendorDetails().getVendorName());
        }
        return view;
    }
}
