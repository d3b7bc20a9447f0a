/*
 * Marker type with no members that only extends Serializable.
 */
package cn.com.zalrifen.decoration.interfaces;

import java.io.Serializable;

public interface UserGroupsOrProcess extends Serializable {

}
