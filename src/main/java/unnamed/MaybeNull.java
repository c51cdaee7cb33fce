package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a value that may be null.
 */
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface MaybeNull {
}
