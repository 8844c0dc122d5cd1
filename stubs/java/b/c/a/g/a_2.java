// Stand-in for Android-PickerView's IPickerViewData: an item that names itself in the options picker.
package b.c.a.g;

public interface a_2 {
    String getPickerViewText();
}
