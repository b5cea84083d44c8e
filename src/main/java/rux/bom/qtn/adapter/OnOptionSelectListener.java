package rux.bom.qtn.adapter;

import rux.bom.OptData;

/**
 * Told when an image picklist option is tapped.
 */
public interface OnOptionSelectListener {
    void onSelectOption(OptData optData);
}
