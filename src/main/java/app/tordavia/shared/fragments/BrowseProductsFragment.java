package app.tordavia.shared.fragments;

/**
 * Declares no fields or methods of its own.
 */
public class BrowseProductsFragment {
}
