/*
 * Runtime-visible annotation that carries one permission key string.
 */
package lib.bot.modules.advancedperms;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AdvancedPermission {

	String key();

}
