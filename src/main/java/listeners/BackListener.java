package listeners;

/**
 * Handed by MainActivity to its pages: asks for the side navigation when focus leaves a page on
 * the left.
 */
public interface BackListener {
    void showNavMenu();
}
