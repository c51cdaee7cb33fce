/*
 * Single setup step; ContactsScreen implements it to set and bind its layout.
 */
package unnamed;

public interface Initializable {
    void init();
}
