// Stand-in for the Android-PickerView library (no registry serves it): an option that gives its own label.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
