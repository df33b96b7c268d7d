/*
 * Lists the vendor's pick-up city names, one per line, in a bottom sheet built from the same
 * deep_popup layout as the delivery sheet, under the pick-up cities title.
 */
package com.app.ahlan.BottomSheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ahlan.Models.deep_linking.DeepLinkingResponse;
import com.app.ahlan.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * The pick-up choice: the cities the vendor of a shared link can be picked up from.
 */
public class DeepPickUpPopUp extends BottomSheetDialogFragment {

    /**
     * Must not be null, since onCreateView iterates it directly; an empty list gives an empty
     * text.
     */
    private final List<DeepLinkingResponse.PickupCity> pickupCities;

    public DeepPickUpPopUp(List<DeepLinkingResponse.PickupCity> pickupCities) {
        this.pickupCities = pickupCities;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deep_popup, container, false);
        ((TextView) view.findViewById(R.id.sheetTitle)).setText(R.string.pick_up_cities);
        // Each name is followed by a newline; for Manama and Riffa this builds "Manama\nRiffa\n",
        // and the trim below turns it into "Manama\nRiffa".
        StringBuilder names = new StringBuilder();
        for (DeepLinkingResponse.PickupCity city : pickupCities) {
            names.append(city.getName()).append('\n');
        }
        ((TextView) view.findViewById(R.id.sheetText)).setText(names.toString().trim());
        return view;
    }
}
