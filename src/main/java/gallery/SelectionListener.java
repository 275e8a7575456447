package gallery;

/** Told the number of selected items whenever an album grid's selection changes. */
public interface SelectionListener {
    void onSelectionChanged(int count);
}
