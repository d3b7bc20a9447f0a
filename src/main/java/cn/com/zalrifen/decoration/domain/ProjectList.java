/*
 * Reply holding a list of Project items; the list has no initialiser, so it is null when nothing
 * assigns it.
 */
package cn.com.zalrifen.decoration.domain;

import java.util.ArrayList;

/**项目列表的应答**/
public class ProjectList extends JustCodeMassage {
	private ArrayList<Project> Items;

	public ArrayList<Project> getItems() {
		return Items;
	}
}
