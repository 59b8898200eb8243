/*
 * Pages that PersonalPagerAdapter casts to this type and loads when selected.
 */
package app.guitar.ui.listener;

/**
 * A pager page that loads its content the first time it is shown.
 */
public interface LazyLoadable {
    void loadIfNotInitialized();
}
