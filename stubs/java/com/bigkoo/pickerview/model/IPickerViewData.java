// Stand-in for Android-PickerView's IPickerViewData: an item that names itself in the options picker.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
