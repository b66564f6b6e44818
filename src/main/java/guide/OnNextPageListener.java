package guide;

/**
 * Host of the onboarding pages: told when a page is answered, so it can show the next one.
 */
public interface OnNextPageListener {
    void onNextPage();
}
