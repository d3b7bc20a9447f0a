/*
 * Robolectric tests that drive the project screens against a stubbed server whose data lives in
 * Stubs.api.db as Gson JSON: the main list and its paging, expanded rows, details, the filter, map
 * markers, project management, the editor's save paths, and category management. Each test first
 * logs in through LoginActivity, then builds activities, clicks their views and polls with
 * Stubs.waitFor until the asynchronous replies have arrived. Server data is changed and read under
 * a lock on Stubs.api, and reads return deep copies. Helpers find list rows by forcing a layout,
 * pick entries from the latest AlertDialog, and reach map SDK objects by reflection.
 */
package cn.com.zalrifen.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.common.view.MyRelativeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.fragment.ManageFragment;
import cn.com.zalrifen.decoration.fragment.ManageListFragment;
import cn.com.zalrifen.decoration.fragment.MapViewByGaoDeFragment;
import cn.com.zalrifen.decoration.view.CustomProgressDialog;
import cn.com.zalrifen.decoration.view.MyLineaLayout;

/** 项目列表、展开行、详情、筛选、地图、项目管理与编辑、项目分组 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
	/**
	 * Stubs.up runs before Stubs.save, and restore() is paired with that save, so each test's
	 * edits to Stubs.api.db are meant to stay within that test.
	 */
	@Before
	public void up() throws Exception {
		Stubs.up();
		Stubs.save();
	}

	@After
	public void restore() {
		Stubs.restore();
	}

	// ---- jobs ----

	@Test
	public void listPagesNewestFirstAndHeaderFollowsCount() throws Exception {
		// Items 4 to 25 are 22 copies added to the three base projects, which makes 25 in all. The
		// main screen's first page then holds 20 of them and the footer loads the other 5.
		for (int i = 4; i <= 25; i++)
			addItem(i);
		// Only the manager login sees the search icon and the list/map switch, while the contact
		// icon stays hidden.
		login("manager");
		// main(20) waits for exactly 20 project rows, which proves the first request is paged
		// rather than returning all 25.
		MainActivity main = main(20);
		ListView lv = list(main);
		assertEquals("P25", text(row(lv, 0), R.id.tv_name_item_adapter_managelist_2));
		assertEquals("已完成100%", text(row(lv, 0), R.id.tv_progress_item_adapter_managelist_2));
		assertEquals("开工：2015-01-01", text(row(lv, 0), R.id.tv_begin_item_adapter_managelist_2));
		// addItem fixes the copies' dates at 2015-01-01 to 2015-12-31, so the progress and
		// start-date texts asserted above do not depend on the day the test runs.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_find_managefragment).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rg_managefragment).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_contact_managefragment).getVisibility());
		// 点尾部加载更早的，下拉刷新取更新的放在最前，不重复
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
		// The last adapter position is the footer view, and clicking it asks for the older page.
		// 20 + 5 remaining gives 25 rows.
		assertTrue(Stubs.waitFor(() -> rows(lv) == 25));
		// Item 26 is added only after the first page was fetched, so only the refresh can bring it
		// in.
		addItem(26);
		// The refresh is started through the fragment's static instance. It must put item 26
		// first, with no duplicate of the rows already held.
		ManageListFragment.instance.onRefresh();
		assertTrue(Stubs.waitFor(() -> rows(lv) == 26));
		// IDs collected into a set: a row shown twice would leave fewer than 26 distinct IDs.
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < rows(lv); i++)
			ids.add(project(lv, i).getItemID());
		assertEquals(26, ids.size());
		assertEquals(26, project(lv, 0).getItemID());
	}

	/**
	 * Row 2 is the oldest of the three projects (ItemID 1), which has a camera and four
	 * participants.
	 */
	@Test
	public void expandedRowParticipantsDialAndChat() throws Exception {
		login("manager");
		MainActivity main = main(3);
		View row = row(list(main), 2); // 天河花园：摄像头1001，参与人2、3、4、5
		// The arrow expands the row. Its container is filled asynchronously, so the test waits for
		// the video view to appear as a child.
		row.findViewById(R.id.iv_arrow_item_adapter_managelist_2).performClick();
		ViewGroup box = (ViewGroup) row.findViewById(R.id.rl_vedioandcontact_2);
		assertTrue(Stubs.waitFor(() -> child(box, MyRelativeLayout.class) != null));
		// The contact tab shows the participant ListView and hides the video view, as the next two
		// asserts check.
		row.findViewById(R.id.rb_contact_item_adapter_managlist_2).performClick();
		ListView people = child(box, ListView.class);
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals(View.GONE, child(box, MyRelativeLayout.class).getVisibility());
		// Adapter position 1 is the participant whose phone number is asserted below. Its row is a
		// MyLineaLayout that exposes a phone button and a message button.
		View li = people.getAdapter().getView(1, null, people); // 李师傅
		((MyLineaLayout) li).getTel().performClick();
		// getNextStartedActivity removes the intent it returns, so the following call after the
		// message click returns the chat intent, not the call.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		((MyLineaLayout) li).getMsg().performClick();
		// The chat screen gets the participant's name as its title and the whole Project as a
		// serializable extra. The project is checked here by ItemID 1.
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李师傅", chat.getStringExtra("title"));
		assertEquals(1, ((Project) chat.getSerializableExtra("Project")).getItemID());
	}

	/**
	 * Row 0 is the newest project (ItemID 3). Its expanded row has a forum button and an
	 * all-cameras button.
	 */
	@Test
	public void rowButtonsOpenForumAndAllCameras() throws Exception {
		login("manager");
		MainActivity main = main(3);
		View row = row(list(main), 0);
		row.findViewById(R.id.iv_arrow_item_adapter_managelist_2).performClick();
		row.findViewById(R.id.iv_allchat_item_adapter_managlist_2).performClick();
		Intent forum = shadowOf(main).getNextStartedActivity();
		assertEquals(ProjectForumActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("番禺别墅", forum.getStringExtra("title"));
		assertEquals(3, ((Project) forum.getSerializableExtra("Project")).getItemID());
		// titleButton 1 is passed to the forum screen. The default 0 would make the assert fail if
		// the extra were missing.
		assertEquals(1, forum.getIntExtra("titleButton", 0));
		// The all-cameras button opens SqCtoPlayer with the same Project extra, with no title.
		row.findViewById(R.id.iv_allvedio_item_adapter_managlist_2).performClick();
		Intent all = shadowOf(main).getNextStartedActivity();
		assertEquals(SqCtoPlayer.class.getName(), all.getComponent().getClassName());
		assertEquals(3, ((Project) all.getSerializableExtra("Project")).getItemID());
	}

	/**
	 * Tapping row 2's body starts ProjectDetailsActivity. The test builds that activity from the
	 * captured intent, because Robolectric does not launch it on its own.
	 */
	@Test
	public void tappingProjectShowsItsDetails() throws Exception {
		login("manager");
		MainActivity main = main(3);
		row(list(main), 2).findViewById(R.id.rl_item_adapter_managelist_2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class, intent).setup().get();
		assertEquals("项目详情", text(details, R.id.tv_title_allactivity));
		assertEquals("天河花园3栋1201", text(details, R.id.et_name_projecteditdatils));
		assertEquals("进行中", text(details, R.id.et_status_projecteditdatils));
		assertEquals("家装", text(details, R.id.et_itemcategoryid_projecteditdatils));
		assertEquals("张经理", text(details, R.id.et_handlername_projecteditdatils));
		assertEquals("开工交底,水电改造,泥瓦工程", text(details, R.id.et_process_projecteditdatils));
		// The location text joins province, city and district with spaces. It is trimmed because
		// only the parts, not the outer spacing, are checked.
		assertEquals("广东省 广州市 天河区", text(details, R.id.et_location_projecteditdatils).trim());
		// The detail fields reuse the editor's layout ids but are not focusable, so the screen is
		// read-only.
		assertFalse(details.findViewById(R.id.et_name_projecteditdatils).isFocusable());
	}

	/**
	 * Province, city and district pickers are confirmed with the dialog's positive button, while
	 * the status picker takes a single tap.
	 */
	@Test
	public void filterFromCityListAndStatusNarrowsTheList() throws Exception {
		login("manager");
		MainActivity main = main(3);
		// filter() captures the intent started by the main screen and builds
		// FindSomeProjectActivity from it.
		FindSomeProjectActivity find = filter(main);
		assertEquals("筛选", text(find, R.id.tv_title_allactivity));
		((EditText) find.findViewById(R.id.et_keywords_findsomeproject)).setText("办公室");
		find.findViewById(R.id.et_province_findsomeproject).performClick();
		choose("广东省", true);
		// The clear button empties both the typed keywords and the chosen province, so the second
		// round starts from blank fields.
		find.findViewById(R.id.btn_clear_findsomeproject).performClick();
		assertEquals("", text(find, R.id.et_keywords_findsomeproject));
		assertEquals("", text(find, R.id.et_province_findsomeproject));
		find.findViewById(R.id.et_province_findsomeproject).performClick();
		choose("广东省", true);
		find.findViewById(R.id.et_city_findsomeproject).performClick();
		choose("广州市", true);
		find.findViewById(R.id.et_direct_findsomeproject).performClick();
		choose("番禺区", true);
		find.findViewById(R.id.et_status_findsomeproject).performClick();
		// With these choices the list narrows to ItemID 3, the one project in that district with
		// that status. The status is then stored on the main screen as 2.
		choose("已竣工", false);
		assertEquals("广东省", text(find, R.id.et_province_findsomeproject));
		// The confirm button starts a filtered reload on the main screen and finishes the filter
		// screen.
		find.findViewById(R.id.btn_sure_findsomeproject).performClick();
		ListView lv = list(main);
		assertTrue(Stubs.waitFor(() -> rows(lv) == 1));
		assertEquals("番禺别墅", project(lv, 0).getName());
		assertTrue(find.isFinishing());
		// The filter conditions outlive the filter screen. They are kept on MainActivity's
		// ManageDate_Condition and are used again by later loads.
		assertEquals("番禺区", main.getManageDate_Condition().getDirect());
		assertEquals(2, main.getManageDate_Condition().getStatu());

		// the map shows the found project only; a pull-down keeps the filter's status
		main.findViewById(R.id.rb_map_managefragment).performClick();
		// The map view is created only when the map tab is first chosen, so the test waits for it
		// to exist.
		assertTrue(Stubs.waitFor(() -> main.findViewById(R.id.mapview_mapview) != null));
		MapView mapView = (MapView) main.findViewById(R.id.mapview_mapview);
		// Markers are held inside the AMap SDK and are not listed by any API used here. reach()
		// digs them out of the map object graph, and only the one filtered project gets a marker.
		assertTrue(Stubs.waitFor(() -> reach(mapView.getMap(), Marker.class).size() == 1));
		main.findViewById(R.id.rb_list_managefragment).performClick();
		// This makes two copies of ItemID 3 on the server. Status 2 gives ItemID 4 and status 1
		// gives ItemID 5.
		for (int status : new int[] { 2, 1 })
			synchronized (Stubs.api) {
				// item() already returns a deep copy; copying again keeps the stored original
				// unchanged when the ID and status are changed.
				JsonObject it = item(o -> o.get("ItemID").getAsInt() == 3).deepCopy();
				it.addProperty("ItemID", 6 - status);
				it.addProperty("Status", status);
				Stubs.api.db.getAsJsonArray("Items").add(it);
			}
		// After the refresh, the list must hold ItemID 3 and the status-2 copy, which is 2 rows.
		// The status-1 copy must stay out, which shows the refresh kept the filter's status.
		ManageListFragment.instance.onRefresh();
		assertTrue(Stubs.waitFor(() -> rows(lv) > 1));
		assertEquals(2, rows(lv));
	}

	/**
	 * Without a filter, all three base projects get a marker, and the camera is moved to bounds
	 * that hold them all.
	 */
	@Test
	public void mapMarksEveryProjectFitsThemAndNamesTheInfoWindow() throws Exception {
		login("manager");
		MainActivity main = main(3);
		main.findViewById(R.id.rb_map_managefragment).performClick();
		assertTrue(Stubs.waitFor(() -> main.findViewById(R.id.mapview_mapview) != null));
		MapView mapView = (MapView) main.findViewById(R.id.mapview_mapview);
		// The markers are added asynchronously after the map tab opens, so the test polls until
		// all three are present.
		assertTrue(Stubs.waitFor(() -> reach(mapView.getMap(), Marker.class).size() == 3));
		List<Marker> markers = reach(mapView.getMap(), Marker.class);
		Set<String> names = new HashSet<>();
		for (Marker m : markers)
			names.add(m.getTitle());
		assertEquals(new HashSet<>(List.of("番禺别墅", "科技园B座办公室", "天河花园3栋1201")), names);
		// At least one recorded camera update must have bounds that contain the fixed coordinate
		// and every marker position.
		assertTrue(reach(mapView.getMap(), AbstractCameraUpdateMessage.class).stream().anyMatch(c -> c.bounds != null
				&& c.bounds.contains(new LatLng(22.54, 113.95)) && markers.stream().allMatch(m -> c.bounds.contains(m.getPosition()))));
		// The map fragment is a child of ManageFragment, found through its static instace field
		// under a tag that equals the fragment's simple class name.
		MapViewByGaoDeFragment map = (MapViewByGaoDeFragment) ManageFragment.instace.getChildFragmentManager()
				.findFragmentByTag(MapViewByGaoDeFragment.class.getSimpleName());
		// getInfoWindow builds the bubble view directly, with no tap on a marker, and its title
		// must match the marker's.
		View bubble = map.getInfoWindow(markers.get(0));
		assertEquals(markers.get(0).getTitle(), ((TextView) bubble.findViewById(R.id.map_bubbleTitle)).getText().toString());
		// The location bar in the map layout is hidden in the main screen's map.
		assertEquals(View.GONE, main.findViewById(R.id.ll_location).getVisibility());
	}

	/**
	 * The management screen uses the same list id as the main screen, but its rows use the _1
	 * layout.
	 */
	@Test
	public void managerAddsAndOpensProjectsFromManagement() throws Exception {
		login("manager");
		ProjectManageActivity manage = manage();
		// The add icon opens the editor with isEdit false.
		manage.findViewById(R.id.iv_add_title).performClick();
		Intent add = shadowOf(manage).getNextStartedActivity();
		assertEquals(ProjectEditActivity.class.getName(), add.getComponent().getClassName());
		// The default true makes the assert fail if the extra is missing.
		assertFalse(add.getBooleanExtra("isEdit", true));
		// Opening a row first fetches the project's details from the server, so the editor intent
		// starts only after that reply.
		row(list(manage), 2).findViewById(R.id.rl_item_adapter_managelist_1).performClick();
		// peekNextStartedActivity leaves the intent queued, so the following
		// getNextStartedActivity still returns it.
		assertTrue(Stubs.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null));
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals("项目编辑", edit.getStringExtra("title"));
		// The editor receives a full ProjectDetails under "project", holding contractor,
		// participants and devices, and not the list's Project.
		ProjectDetails d = (ProjectDetails) edit.getSerializableExtra("project");
		assertEquals("天河花园3栋1201", d.getName());
		assertEquals("李师傅", d.getContractor().getName());
		assertEquals(4, d.getParticipants().size());
		assertEquals(1001, d.getDevices().get(0).getDeviceID());
	}

	/**
	 * Edits ItemID 2 (participants 2 and 5, camera 1002), first with a save the form refuses, then
	 * with an accepted save. Each stored field is checked on the server copy.
	 */
	@Test
	public void editorSavesEveryPickAndTheListShowsIt() throws Exception {
		login("manager");
		ProjectManageActivity manage = manage();
		// Row 1 is the middle project, ItemID 2.
		row(list(manage), 1).findViewById(R.id.rl_item_adapter_managelist_1).performClick(); // 科技园：参与人2、5
		assertTrue(Stubs.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null));
		ProjectEditActivity edit = Robolectric
				.buildActivity(ProjectEditActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("科技园B座办公室", text(edit, R.id.et_name_projecteditdatils));
		((EditText) edit.findViewById(R.id.et_name_projecteditdatils)).setText("科技园B座");
		// 暂停 is stored below as Status 3.
		edit.findViewById(R.id.et_status_projecteditdatils).performClick();
		choose("暂停", false);
		edit.findViewById(R.id.et_rasklevel_projecteditdatils).performClick();
		choose("3", false);
		// The category picker loads its entries from the server before it shows, so the test waits
		// until the dialog is up.
		edit.findViewById(R.id.et_itemcategoryid_projecteditdatils).performClick();
		assertTrue(Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		choose("别墅", false);
		// The handler field starts SelectContacts for a result. The test builds it and sends its
		// result back to the editor by hand.
		edit.findViewById(R.id.et_handlername_projecteditdatils).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		SelectContacts select = Robolectric.buildActivity(SelectContacts.class, pick).setup().get();
		ExpandableListView contacts = (ExpandableListView) select.findViewById(R.id.lv_projecteditparticipant);
		assertTrue(Stubs.waitFor(() -> contacts.getExpandableListAdapter().getGroupCount() > 0));
		// Choosing user 3 ends the picker at once, with that contact as its result.
		clickContact(contacts, 3);
		assertTrue(select.isFinishing());
		// Delivers the picker's result code and intent to the editor, as if it had returned.
		shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("李师傅", text(edit, R.id.et_handlername_projecteditdatils));
		// The risk level 无 is set next to the risk type the project already has, so the next save
		// is refused.
		edit.findViewById(R.id.et_rasklevel_projecteditdatils).performClick();
		choose("无", false);
		// The toast count is taken first, so the wait below needs a new toast rather than any
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.tv_save_projectedit).performClick(); // no level beside a risk type: refused, nothing saved
		assertTrue(Stubs.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		// The server still holds the old name, which proves the refused save sent nothing.
		assertEquals("科技园B座办公室", name(item(o -> o.get("ItemID").getAsInt() == 2)));
		edit.findViewById(R.id.et_rasklevel_projecteditdatils).performClick();
		choose("3", false);
		// With level 3, the save goes through and the server stores the new name.
		edit.findViewById(R.id.tv_save_projectedit).performClick();
		assertTrue(Stubs.waitFor(() -> item(o -> name(o).equals("科技园B座")) != null));
		// Every pick is stored: status 3, risk level 3, category 3 and handler 3. Participants and
		// camera are kept from the loaded project, as {2, 5} and [1002].
		JsonObject it = item(o -> o.get("ItemID").getAsInt() == 2);
		assertEquals(3, it.get("Status").getAsInt());
		assertEquals(3, it.get("ItemRiskLevel").getAsInt());
		assertEquals(3, it.get("ItemCategoryID").getAsInt());
		assertEquals(3, it.get("HandlerID").getAsInt());
		assertEquals(Set.of(2, 5), ids(it.getAsJsonArray("UserIDs")));
		// JsonParser turns the literal into a JsonArray, and JsonArray equality compares its
		// elements in order.
		assertEquals(JsonParser.parseString("[1002]"), it.get("DeviceIDs"));
		assertTrue(Stubs.waitFor(edit::isFinishing)); // the reply is handled after the server has stored the item
		// The management list reloads after the editor reports the save, and shows the new name on
		// row 1.
		assertTrue(Stubs.waitFor(() -> "科技园B座".equals(text(row(list(manage), 1), R.id.tv_name_item_adapter_managelist_1))));
	}

	/**
	 * Fills a new project through every picker and checks the JSON the server stores for each
	 * field.
	 */
	@Test
	public void newProjectKeepsMapLocationCameraAndPeople() throws Exception {
		login("manager");
		// Title and isEdit false put the editor in add mode, which it also gets from the
		// management screen's add icon.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectEditActivity.class)
				.putExtra("title", "添加项目").putExtra("isEdit", false);
		ProjectEditActivity edit = Robolectric.buildActivity(ProjectEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.et_name_projecteditdatils)).setText("番禺新盘");
		edit.findViewById(R.id.et_rasklevel_projecteditdatils).performClick();
		choose("2", false);
		// The risk type list comes from the server, so the test waits for the dialog. 质量风险 is
		// stored as ItemRiskTypeID 2.
		edit.findViewById(R.id.et_rasktype_projecteditdatils).performClick();
		assertTrue(Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		choose("质量风险", false);
		// The cycle dialog has year and month fields. Year 1 and month 6 are stored as the text
		// "1年6月".
		edit.findViewById(R.id.et_cycle_projecteditdatils).performClick();
		View cycle = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) cycle.findViewById(R.id.et_year_cycle)).setText("1");
		((EditText) cycle.findViewById(R.id.et_month_cycle)).setText("6");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date dialog is confirmed without a change, so the start date is the picker's
		// default, and only its yyyy-MM-dd form is checked.
		edit.findViewById(R.id.et_starttime_projecteditdatils).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The process dialog is a multi-choice list. The second choose also confirms it, and the
		// two ticks are stored as ItemStepIDs [1,2].
		edit.findViewById(R.id.et_process_projecteditdatils).performClick();
		assertTrue(Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		choose("开工交底", false);
		choose("水电改造", true);
		edit.findViewById(R.id.et_contractor_projecteditdatils).performClick();
		// The contractor picker's reply is delivered directly: result code 110 with a Handler for
		// user 3 under "name". The save stores it as ContractorID 3.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), 110,
				new Intent().putExtra("name", new cn.com.zalrifen.decoration.domain.Handler("李师傅", 3)));
		// The location field opens MapShowActivity for a result. It is built from the captured
		// intent so its map fragment can be driven.
		edit.findViewById(R.id.et_location_projecteditdatils).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		MapShowActivity mapShow = Robolectric.buildActivity(MapShowActivity.class, pick).setup().get();
		assertEquals("项目的位置", text(mapShow, R.id.tv_title_allactivity));
		MapViewByGaoDeFragment map = (MapViewByGaoDeFragment) mapShow.getSupportFragmentManager()
				.findFragmentById(R.id.map_mapshow);
		MapView mapView = (MapView) mapShow.findViewById(R.id.mapview_mapview);
		// MapShowActivity places one marker, and it must be draggable so a position can be picked.
		assertTrue(Stubs.waitFor(() -> reach(mapView.getMap(), Marker.class).size() == 1));
		Marker marker = reach(mapView.getMap(), Marker.class).get(0);
		assertTrue(marker.isDraggable());
		marker.setPosition(new LatLng(22.95, 113.37));
		// The drag-end callback is called directly after moving the marker. It looks up the
		// address, which fills the district and city texts asynchronously.
		map.onMarkerDragEnd(marker); // 拖动结束
		assertTrue(Stubs.waitFor(() -> "番禺区".equals(text(mapShow, R.id.tv_direct_map))));
		assertEquals("广州市", text(mapShow, R.id.tv_city_map));
		// The map screen is finished, and its result code and intent are then handed to the editor
		// as if it had returned.
		mapShow.finish();
		shadowOf(edit).receiveResult(pick, shadowOf(mapShow).getResultCode(), shadowOf(mapShow).getResultIntent());
		// The editor joins province, city and district with single spaces in its location field.
		// Latitude and longitude go to the server as they are.
		assertEquals("广东省 广州市 番禺区", text(edit, R.id.et_location_projecteditdatils));
		// The device tab creates its list lazily and fills it from the server, so both the view
		// and its three cameras are waited for.
		edit.findViewById(R.id.rb_device_projectedit).performClick();
		assertTrue(Stubs.waitFor(() -> edit.findViewById(R.id.lv_projecteditvedio) != null));
		ListView cams = (ListView) edit.findViewById(R.id.lv_projecteditvedio);
		assertTrue(Stubs.waitFor(() -> cams.getAdapter() != null && cams.getAdapter().getCount() == 3));
		// Adapter position 2 is the third camera, stored below as DeviceIDs [1003].
		cams.performItemClick(null, 2, 0);
		// people() switches to the participant tab and waits for its groups, and then user 3 is
		// ticked, giving UserIDs [3].
		ExpandableListView people = people(edit);
		clickContact(people, 3);
		edit.findViewById(R.id.tv_save_projectedit).performClick();
		assertTrue(Stubs.waitFor(() -> item(o -> name(o).equals("番禺新盘")) != null));
		JsonObject it = item(o -> name(o).equals("番禺新盘"));
		assertEquals("广东省", it.get("Province").getAsString());
		assertEquals("番禺区", it.get("District").getAsString());
		assertEquals(22.95, it.get("Latitude").getAsDouble(), 1e-9);
		assertEquals(113.37, it.get("Longitude").getAsDouble(), 1e-9);
		assertEquals(JsonParser.parseString("[1003]"), it.get("DeviceIDs"));
		assertEquals(JsonParser.parseString("[3]"), it.get("UserIDs"));
		assertEquals(2, it.get("ItemRiskLevel").getAsInt());
		assertEquals(2, it.get("ItemRiskTypeID").getAsInt());
		assertEquals("1年6月", it.get("Cycle").getAsString());
		assertTrue(it.get("BeginTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(JsonParser.parseString("[1,2]"), it.get("ItemStepIDs"));
		assertEquals(3, it.get("ContractorID").getAsInt());
	}

	/**
	 * A dialog cancelled after a tick, and a contact ticked and then unticked, must both leave the
	 * saved project as it was loaded.
	 */
	@Test
	public void editorSavesOnlyWhatIsChosenNowWithTheMapAttached() throws Exception {
		login("manager");
		ProjectManageActivity manage = manage();
		row(list(manage), 1).findViewById(R.id.rl_item_adapter_managelist_1).performClick(); // 科技园：参与人2、5，工序开工交底
		assertTrue(Stubs.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null));
		ProjectEditActivity edit = Robolectric
				.buildActivity(ProjectEditActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		// A MapViewByGaoDeFragment is attached to the editor, and executePendingTransactions makes
		// it present before the clicks that follow.
		edit.getSupportFragmentManager().beginTransaction().add(new MapViewByGaoDeFragment(), "map").commit();
		edit.getSupportFragmentManager().executePendingTransactions();
		edit.findViewById(R.id.et_process_projecteditdatils).performClick();
		assertTrue(Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		// The tick of 水电改造 is followed by the negative button, so the field keeps the single
		// loaded step and the save sends [1].
		choose("水电改造", false);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("开工交底", text(edit, R.id.et_process_projecteditdatils));
		ExpandableListView people = people(edit);
		// Ticks user 3 among the participants, and the save that follows is refused because of the
		// risk level.
		clickContact(people, 3);
		edit.findViewById(R.id.et_rasklevel_projecteditdatils).performClick();
		choose("无", false);
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.tv_save_projectedit).performClick(); // refused: a risk type without a level
		assertTrue(Stubs.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		// A second click on the same contact removes the selection, so the participants go back to
		// 2 and 5.
		clickContact(people, 3); // 李师傅 after all not
		edit.findViewById(R.id.et_rasklevel_projecteditdatils).performClick();
		choose("3", false);
		// With a level beside the risk type, the save is accepted and the editor finishes once the
		// server has replied.
		edit.findViewById(R.id.tv_save_projectedit).performClick();
		assertTrue(Stubs.waitFor(edit::isFinishing));
		// Resets the static MapViewByGaoDeFragment.instance after the editor is done with the
		// fragment added above.
		MapViewByGaoDeFragment.instance = null;
		JsonObject it = item(o -> o.get("ItemID").getAsInt() == 2);
		// Only the current picks reach the server: participants {2, 5} and step IDs [1].
		assertEquals(Set.of(2, 5), ids(it.getAsJsonArray("UserIDs")));
		assertEquals(JsonParser.parseString("[1]"), it.get("ItemStepIDs"));
	}

	/**
	 * Two editors are opened in turn. The second must start from its own project's participants,
	 * not from the four shown by the first.
	 */
	@Test
	public void editorStartsFromItsOwnProjectsPeople() throws Exception {
		login("manager");
		ProjectManageActivity manage = manage();
		// Row 2 (ItemID 1) is opened first and left without saving, then row 1 (ItemID 2) is saved
		// unchanged.
		for (int r : new int[] { 2, 1 }) { // 天河花园：参与人2、3、4、5，不保存；再编辑科技园：2、5
			row(list(manage), r).findViewById(R.id.rl_item_adapter_managelist_1).performClick();
			assertTrue(Stubs.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null));
			ProjectEditActivity edit = Robolectric
					.buildActivity(ProjectEditActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
			// Opening the participant tab is enough to load its selection, so nothing is clicked
			// before saving.
			edit.findViewById(R.id.rb_user_projectedit).performClick();
			assertTrue(Stubs.waitFor(() -> edit.findViewById(R.id.lv_projecteditparticipant) != null));
			if (r == 1) {
				edit.findViewById(R.id.tv_save_projectedit).performClick();
				assertTrue(Stubs.waitFor(edit::isFinishing));
			}
		}
		// ItemID 2 still lists exactly users 2 and 5 after the save.
		assertEquals(Set.of(2, 5), ids(item(o -> o.get("ItemID").getAsInt() == 2).getAsJsonArray("UserIDs")));
	}

	/**
	 * Returning from the location screen without a result must not reload the form over text typed
	 * before leaving.
	 */
	@Test
	public void editorKeepsTypedTextAfterTheMapScreen() throws Exception {
		login("manager");
		ProjectManageActivity manage = manage();
		row(list(manage), 1).findViewById(R.id.rl_item_adapter_managelist_1).performClick();
		assertTrue(Stubs.waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null));
		// The ActivityController is kept so the editor can be driven through a later stop and
		// restart.
		org.robolectric.android.controller.ActivityController<ProjectEditActivity> c = Robolectric
				.buildActivity(ProjectEditActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
		ProjectEditActivity edit = c.get();
		((EditText) edit.findViewById(R.id.et_name_projecteditdatils)).setText("科技园B座");
		// The location field starts MapShowActivity, and its intent is consumed here, not
		// delivered back.
		edit.findViewById(R.id.et_location_projecteditdatils).performClick();
		assertEquals(MapShowActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// The lifecycle steps copy a return from another screen with no result, and none of them
		// may reset the name field.
		c.pause().stop().restart().start().resume(); // back from the map without a pick
		assertEquals("科技园B座", text(edit, R.id.et_name_projecteditdatils));
	}

	/**
	 * With no cached contacts, the participant tab fetches them. A user with an empty group list
	 * must appear in exactly one "未分组" group.
	 */
	@Test
	public void editorFetchesUncachedContactsAndGroupsTheUngroupedOnce() throws Exception {
		// The user at index 3 is given an empty MemberGroupIDs array on the server, so it belongs
		// to no group.
		synchronized (Stubs.api) {
			Stubs.api.db.getAsJsonArray("Users").get(3).getAsJsonObject().add("MemberGroupIDs", new JsonArray()); // 王女士
		}
		login("manager");
		// Clearing the cached contacts forces the participant tab to request them from the server.
		MyApplication.user.setContacts(null); // not cached: the participant tab fetches them
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectEditActivity.class)
				.putExtra("title", "添加项目").putExtra("isEdit", false);
		ProjectEditActivity edit = Robolectric.buildActivity(ProjectEditActivity.class, intent).setup().get();
		edit.findViewById(R.id.rb_user_projectedit).performClick();
		// The wait ends once contacts are cached and an ungrouped group exists.
		assertTrue(Stubs.waitFor(() -> MyApplication.user.getContacts() != null && !ungrouped().isEmpty()));
		// Idling the main looper runs any queued second grouping pass, so the count below would
		// catch a duplicate group.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ungrouped().size());
		// The single ungrouped group starts with the user set up above, whose userID is 4.
		assertEquals(4, ungrouped().get(0).getContacts().get(0).getUserID());
		// The latest dialog is the loading dialog, and it is no longer showing once the contacts
		// have arrived.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * A project stored without Province must show its city and district, with no gap or
	 * placeholder in front.
	 */
	@Test
	public void detailsShowACityWithoutAProvince() throws Exception {
		// Items[0] is ItemID 1, the project shown on row 2.
		synchronized (Stubs.api) {
			Stubs.api.db.getAsJsonArray("Items").get(0).getAsJsonObject().remove("Province"); // 天河花园
		}
		login("manager");
		MainActivity main = main(3);
		row(list(main), 2).findViewById(R.id.rl_item_adapter_managelist_2).performClick();
		ProjectDetailsActivity details = Robolectric
				.buildActivity(ProjectDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Trimmed, so only the order and spacing of the remaining parts are checked.
		assertEquals("广州市 天河区", text(details, R.id.et_location_projecteditdatils).trim());
	}

	/**
	 * A category list whose load failed must still accept an add. A failed delete must report it,
	 * close its progress dialog and keep the row.
	 */
	@Test
	public void categoriesAddAfterAFailedLoadAndReportAFailedDelete() throws Exception {
		// Category management is reached with the company login, here without going through its
		// menu.
		login("company");
		// The original categories are kept so they can be put back after the server has been made
		// to fail.
		JsonElement saved = Stubs.api.db.get("ItemCategories");
		synchronized (Stubs.api) {
			// Replacing the array with a string makes the server fail on category requests.
			Stubs.api.db.addProperty("ItemCategories", "down"); // the server fails on categories
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectPropertyManageActivity.class)
				.putExtra("isJustGX", true).putExtra("title", "项目工序管理").putExtra("titleButton", 1);
		ProjectPropertyManageActivity screen = Robolectric.buildActivity(ProjectPropertyManageActivity.class, intent).setup().get();
		int toasts = ShadowToast.shownToastCount();
		// Opening the category tab triggers the failing load, which shows a toast.
		screen.findViewById(R.id.rb_projectcatelogry_projectproperty).performClick();
		assertTrue(Stubs.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		// Putting the saved array back lets the add below succeed.
		synchronized (Stubs.api) {
			Stubs.api.db.add("ItemCategories", saved);
		}
		// The add icon opens a text dialog, and type() fills it and confirms.
		screen.findViewById(R.id.iv_add_title).performClick();
		type("精装");
		// After the failed load the screen holds no categories, so the one added entry gives a
		// count of 1.
		assertTrue(Stubs.waitFor(() -> categories(screen) != null && categories(screen).getCount() == 1));
		synchronized (Stubs.api) {
			// The server is made to fail again, so the delete below is refused.
			Stubs.api.db.addProperty("ItemCategories", "down");
		}
		int before = ShadowToast.shownToastCount();
		// Tapping a category opens its action list, and 删除 asks the server to delete it.
		categories(screen).performItemClick(null, 0, 0);
		choose("删除", false);
		assertTrue(Stubs.waitFor(() -> ShadowToast.shownToastCount() > before));
		// The looper is idled so that the progress dialog's dismissal has run before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed delete leaves the row in place.
		assertEquals(1, categories(screen).getCount());
	}

	/**
	 * The company login gets a project-category tab beside the steps, with add, rename, delete and
	 * reorder all reaching the server.
	 */
	@Test
	public void companyManagesProjectCategoriesBesideSteps() throws Exception {
		login("company");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectPropertyManageActivity.class)
				.putExtra("isJustGX", true).putExtra("title", "项目工序管理").putExtra("titleButton", 1);
		ProjectPropertyManageActivity screen = Robolectric.buildActivity(ProjectPropertyManageActivity.class, intent).setup().get();
		// The tab must be visible for the company login.
		View tab = screen.findViewById(R.id.rb_projectcatelogry_projectproperty);
		assertEquals(View.VISIBLE, tab.getVisibility());
		tab.performClick();
		// Three base categories are loaded.
		assertTrue(Stubs.waitFor(() -> categories(screen) != null && categories(screen).getCount() == 3));
		screen.findViewById(R.id.iv_add_title).performClick();
		type("精装");
		assertTrue(Stubs.waitFor(() -> categories(screen).getCount() == 4));
		// The new category is appended on the server at index 3.
		assertEquals("精装", name(Stubs.api.db.getAsJsonArray("ItemCategories").get(3)));
		// Tapping row 0 and choosing rename opens a text dialog, and the new name is stored at
		// server index 0.
		categories(screen).performItemClick(null, 0, 0);
		choose("编辑项目分组名称", false);
		type("家装精选");
		assertTrue(Stubs.waitFor(() -> "家装精选".equals(name(Stubs.api.db.getAsJsonArray("ItemCategories").get(0)))));
		// Deleting row 1 takes the server array and the list back to 3.
		categories(screen).performItemClick(null, 1, 0);
		choose("删除", false);
		assertTrue(Stubs.waitFor(() -> categories(screen).getCount() == 3));
		assertEquals(3, Stubs.api.db.getAsJsonArray("ItemCategories").size());
		// 移动 starts DragListViewActivity for a result, titled 项目分组排序.
		categories(screen).performItemClick(null, 0, 0);
		choose("移动", false);
		// The captured intent is sent through a Parcel, as delivery between processes would do, so
		// the sort screen gets extras that were written and read back.
		Intent drag = shadowOf(screen).getNextStartedActivity();
		assertEquals("项目分组排序", drag.getStringExtra("title"));
		// The sort screen is built from the parcelled copy of the intent.
		DragListViewActivity sort = Robolectric.buildActivity(DragListViewActivity.class, parcel(drag)).setup().get();
		// Dragging row 0 onto row 1 moves the renamed category to server index 1. The wait below
		// shows the sort screen saves the order itself.
		drop(sort, 0, 1);
		assertTrue(Stubs.waitFor(() -> "家装精选".equals(name(Stubs.api.db.getAsJsonArray("ItemCategories").get(1)))));
		sort.finish();
		// The sort result is handed back to the category screen, which then shows the new order at
		// position 1.
		shadowOf(screen).receiveResult(drag, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		// The adapter holds ItemCategory objects, read here by name.
		assertTrue(Stubs.waitFor(() -> "家装精选".equals(((ItemCategory) categories(screen).getAdapter().getItem(1)).getName())));
	}

	// ---- helpers ----

	/** 登录后的状态，同LoginActivity收到/Api/Login回复后 */
	static void login(String name) throws Exception {
		// Logs in with the shared test password. The wait takes the intent of the screen started
		// after the reply, and each test then builds its own screens.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.startLogin(name, "123456");
		assertTrue(Stubs.waitFor(() -> shadowOf(a).getNextStartedActivity() != null)); // 取走MainActivity，后面等的是新开的页面
	}

	/**
	 * Builds the main screen and waits until its list holds exactly rows projects, not counting
	 * header and footer.
	 */
	static MainActivity main(int rows) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Stubs.waitFor(() -> rows(list(main)) == rows));
		return main;
	}

	/** The filter screen, opened from the main screen's search button. */
	static FindSomeProjectActivity filter(MainActivity main) {
		// Clicking the search icon starts the filter screen, and its captured intent is used to
		// build the activity returned here.
		main.findViewById(R.id.iv_find_managefragment).performClick();
		return Robolectric.buildActivity(FindSomeProjectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Opens the management screen in the form the tests use (title and titleButton 1) and waits
	 * for the three base projects.
	 */
	static ProjectManageActivity manage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectManageActivity.class)
				.putExtra("title", "项目管理").putExtra("titleButton", 1);
		ProjectManageActivity manage = Robolectric.buildActivity(ProjectManageActivity.class, intent).setup().get();
		assertTrue(Stubs.waitFor(() -> rows(list(manage)) == 3));
		return manage;
	}

	/** 通讯录里的“未分组”组 */
	static List<MemberGroup> ungrouped() {
		// Iterates a copy of getAllMemberGroups, so a change to that list during the loop cannot
		// break iteration. More than one match means the group was built twice.
		List<MemberGroup> l = new ArrayList<>();
		for (MemberGroup g : new ArrayList<>(MyApplication.user.getAllMemberGroups()))
			if ("未分组".equals(g.getName()))
				l.add(g);
		return l;
	}

	/**
	 * The main screen and the management screen both put their project list under this id.
	 */
	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.xlv_managelistfragment);
	}

	/**
	 * The adapter count includes header and footer views. For example, 22 entries with one header
	 * and one footer give 20 project rows. A missing list or adapter counts as 0, so waitFor can
	 * poll early.
	 */
	static int rows(ListView lv) {
		return lv == null || lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Adapter positions are shifted by the header count, so project i sits at i plus the number of
	 * headers.
	 */
	static Project project(ListView lv, int i) {
		return (Project) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
	}

	/**
	 * Runs queued UI work, scrolls the row into view and lays the list out at 480x1600, so the row
	 * exists as a child view. The child index is the adapter position minus the first visible
	 * position: row 2 with one header and first visible 0 is child 3.
	 */
	static View row(ListView lv, int i) {
		ShadowLooper.idleMainLooper();
		lv.setSelection(i + lv.getHeaderViewsCount());
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/**
	 * Reads the TextView text of a view inside a row or dialog.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Same as above for a view found from the activity.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks direct children only and returns the first of the given type, or null, so waitFor can
	 * poll until it appears.
	 */
	static <T> T child(ViewGroup g, Class<T> type) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (type.isInstance(g.getChildAt(i)))
				return type.cast(g.getChildAt(i));
		return null;
	}

	/** 最近弹出的对话框里选中label那一项，需要时再按确定 */
	static void choose(String label, boolean sure) {
		// Idles first so a dialog opened by the last click is shown. The loop does not stop at the
		// first match, so the last entry with the label wins. Categories match by name and all
		// other entries by String.valueOf. A missing label fails the test with that label as its
		// message.
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter a = d.getListView().getAdapter();
		int at = -1;
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (label.equals(o instanceof ItemCategory ? ((ItemCategory) o).getName() : String.valueOf(o)))
				at = i;
		}
		assertTrue(label, at >= 0);
		shadowOf(d).clickOnItem(at);
		if (sure)
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 最近弹出的输入框里写上text再按确定 */
	static void type(String text) {
		// The dialog's custom view is taken to be the EditText itself. The text is set and then
		// confirmed with the positive button.
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText et = (EditText) shadowOf(d).getView();
		et.setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The editor's people tab, once its groups are shown. */
	static ExpandableListView people(ProjectEditActivity edit) throws Exception {
		// Switches to the participant tab, waits for its list view and then for its adapter to
		// hold at least one group.
		edit.findViewById(R.id.rb_user_projectedit).performClick();
		assertTrue(Stubs.waitFor(() -> edit.findViewById(R.id.lv_projecteditparticipant) != null));
		ExpandableListView people = (ExpandableListView) edit.findViewById(R.id.lv_projecteditparticipant);
		assertTrue(Stubs.waitFor(() -> people.getExpandableListAdapter().getGroupCount() > 0));
		return people;
	}

	/**
	 * Searches every group's children for a Contact with the given user ID. Its group is expanded
	 * so the child gets a flat position. For example, with group 0 expanded holding two children,
	 * child 0 of group 1 has flat position 4. The click toggles the contact's selection, and a
	 * missing ID fails the test.
	 */
	static void clickContact(ExpandableListView elv, int userID) {
		android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (((cn.com.zalrifen.decoration.domain.Contact) a.getChild(g, c)).getUserID() == userID) {
					elv.expandGroup(g);
					int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					elv.performItemClick(null, flat, 0);
					return;
				}
		fail("no contact " + userID);
	}

	/**
	 * Finds the category fragment by its tag. It returns null until the fragment and its view
	 * exist, which lets waitFor keep polling.
	 */
	static ListView categories(android.support.v4.app.FragmentActivity a) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("ProjectCatelogryManageFragment");
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_usercatelogorymanage);
	}

	/**
	 * Reads the "Name" string of a server JSON object.
	 */
	static String name(JsonElement e) {
		return e.getAsJsonObject().get("Name").getAsString();
	}

	/** 长按第from行，拖到第to行放下 */
	static void drop(DragListViewActivity a, int from, int to) {
		// Lays the list out at 480x800 so its rows have positions. The press is 5 px below the top
		// of row from, and the drop is at the middle of row to. The looper advances 1000 ms
		// between down and move so the long press fires before the move at t+1100 and the release
		// at t+1200.
		ListView lv = (ListView) a.findViewById(R.id.dlv_draglist);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		float x = 100, y0 = lv.getChildAt(from).getTop() + 5, y1 = lv.getChildAt(to).getTop() + lv.getChildAt(to).getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_MOVE, x, y1, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** 跨进程送达的Intent：extras经过Parcel */
	static Intent parcel(Intent in) {
		// After writing, the data position is reset to 0 so reading starts at the beginning. The
		// Parcel is recycled once the copy is made.
		android.os.Parcel p = android.os.Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	/**
	 * Collects a JSON array of numbers into a set, so comparisons ignore order and duplicates.
	 */
	static Set<Integer> ids(JsonArray a) {
		Set<Integer> s = new HashSet<>();
		for (JsonElement e : a)
			s.add(e.getAsInt());
		return s;
	}

	/**
	 * Copies the first server item, so every field besides ID, name and dates comes from it. The
	 * work is done under the Stubs.api lock, which the other server-data code here also takes.
	 */
	static void addItem(int id) {
		synchronized (Stubs.api) {
			JsonObject it = Stubs.api.db.getAsJsonArray("Items").get(0).getAsJsonObject().deepCopy();
			it.addProperty("ItemID", id);
			it.addProperty("Name", "P" + id);
			it.addProperty("BeginTime", "2015-01-01");
			it.addProperty("EndTime", "2015-12-31");
			Stubs.api.db.getAsJsonArray("Items").add(it);
		}
	}

	/**
	 * Returns a deep copy of the first matching item, so later server changes do not alter what a
	 * test asserts on. It returns null when nothing matches, which waitFor treats as not yet.
	 */
	static JsonObject item(java.util.function.Predicate<JsonObject> which) {
		synchronized (Stubs.api) {
			for (JsonElement e : Stubs.api.db.getAsJsonArray("Items"))
				if (which.test(e.getAsJsonObject()))
					return e.getAsJsonObject().deepCopy();
		}
		return null;
	}

	/** 地图SDK内部保存的对象(标记、待执行的镜头移动)：渲染在GL线程，这里没有 */
	static <T> List<T> reach(Object root, Class<T> type) {
		// Starts a depth-first walk from root, with a fresh identity set, and returns every object
		// of the type found.
		List<T> out = new ArrayList<>();
		reach(root, type, out, new IdentityHashMap<>(), 0);
		return out;
	}

	/**
	 * The depth is capped at 8 and the identity map stops cycles. A match is collected and not
	 * walked further.
	 */
	private static <T> void reach(Object o, Class<T> type, List<T> out, IdentityHashMap<Object, Boolean> seen, int depth) {
		// put returns the earlier value, so non-null means the object was already visited.
		if (o == null || depth > 8 || seen.put(o, true) != null)
			return;
		if (type.isInstance(o)) {
			out.add(type.cast(o));
			return;
		}
		Class<?> c = o.getClass();
		// java.lang and android classes are not entered, which keeps the walk to the map SDK and
		// app objects.
		if (c.getName().startsWith("java.lang.") || c.getName().startsWith("android."))
			return;
		// Collections and map values are copied before iterating, so a change made by another
		// thread during the walk cannot break the loop.
		if (o instanceof Collection) {
			for (Object x : new ArrayList<>((Collection<?>) o))
				reach(x, type, out, seen, depth + 1);
		} else if (o instanceof Map) {
			for (Object x : new ArrayList<>(((Map<?, ?>) o).values()))
				reach(x, type, out, seen, depth + 1);
		} else if (c.isArray()) {
			// Arrays of primitives hold no objects and are skipped.
			if (!c.getComponentType().isPrimitive())
				for (Object x : (Object[]) o)
					reach(x, type, out, seen, depth + 1);
		} else {
			// Every non-static, non-primitive field in the class chain is read by reflection.
			// Fields that cannot be read throw and are skipped.
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
				for (Field f : k.getDeclaredFields())
					if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive())
						try {
							f.setAccessible(true);
							reach(f.get(o), type, out, seen, depth + 1);
						} catch (Exception | LinkageError e) {
						}
		}
	}

	// ---- 失败的加载、删除广播、状态恢复、筛选暂停 ----

	@Test
	public void failedLoadsEndTheirProgressAndPagingCanRetry() throws Exception {
		// 22 copies are added so that the list pages. The server-side failure is then switched on
		// and off around each load.
		for (int i = 4; i <= 25; i++)
			addItem(i);
		login("manager");
		// The dialog shown before is kept, so the wait needs a different dialog that has also been
		// closed.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// The failing main screen must close its progress dialog and show no rows.
		failItemList(true); // 服务器出错，应答为空
		MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Stubs.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, rows(list(failed)));
		// A project-changed broadcast arrives while the list is empty after the failure. It is
		// sent with an empty ProjectDetails and only needs to be handled without error.
		failed.sendBroadcast(new Intent("cn.com.zalrifen.tj.receiver.ProjectMsgChangedReceiver") // 别处保存了项目
				.putExtra(ProjectDetails.class.getSimpleName(), new ProjectDetails()));
		ShadowLooper.idleMainLooper();
		failItemList(false);
		// With the server working again, a new main screen loads its first page of 20.
		ListView lv = list(main(20));
		// The footer view is taken once and clicked twice: first while the server fails, then
		// after it works.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		failItemList(true);
		footer.performClick();
		// The failed page request shows the footer's hint text, which leaves the footer usable for
		// another try.
		assertTrue(Stubs.waitFor(() -> footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE));
		failItemList(false);
		footer.performClick();
		// The retry loads the remaining 5, giving 25.
		assertTrue(Stubs.waitFor(() -> rows(lv) == 25));
	}

	/**
	 * A changed-project broadcast with changeType 2 removes the project with that ItemID from the
	 * list.
	 */
	@Test
	public void deletedProjectLeavesTheList() throws Exception {
		login("manager");
		MainActivity main = main(3);
		ProjectDetails gone = new ProjectDetails();
		gone.setItemID(1);
		main.sendBroadcast(new Intent("cn.com.zalrifen.tj.receiver.ProjectMsgChangedReceiver").putExtra("changeType", 2)
				.putExtra(ProjectDetails.class.getSimpleName(), gone));
		assertTrue(Stubs.waitFor(() -> rows(list(main)) == 2));
		assertNotEquals(1, project(list(main), 0).getItemID());
		assertNotEquals(1, project(list(main), 1).getItemID());
	}

	/**
	 * Removes ItemID 1 from the server after the list has loaded, so row 2 still shows it. Opening
	 * it must show a toast and start no screen.
	 */
	@Test
	public void openingAProjectGoneFromTheServerSaysSo() throws Exception {
		login("manager");
		ProjectManageActivity manage = manage();
		synchronized (Stubs.api) {
			Stubs.api.db.getAsJsonArray("Items").remove(Stubs.api.db.getAsJsonArray("Items").get(0)); // 天河花园
		}
		row(list(manage), 2).findViewById(R.id.rl_item_adapter_managelist_1).performClick();
		assertTrue(Stubs.waitFor(() -> "项目不存在.".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(manage).getNextStartedActivity());
	}

	/**
	 * Recreating the main screen before the map tab was ever chosen must not stop the map tab from
	 * creating its view.
	 */
	@Test
	public void mapTabWorksAfterRestoreBeforeItWasShown() throws Exception {
		login("manager");
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Stubs.waitFor(() -> rows(list(c.get())) == 3));
		c.recreate();
		MainActivity main = c.get();
		main.findViewById(R.id.rb_map_managefragment).performClick();
		assertTrue(Stubs.waitFor(() -> main.findViewById(R.id.mapview_mapview) != null));
	}

	/**
	 * The middle item (Items[1]) gets status 3, so filtering on 暂停 leaves only it, stored as
	 * condition status 3.
	 */
	@Test
	public void filterFindsPausedProjects() throws Exception {
		synchronized (Stubs.api) {
			Stubs.api.db.getAsJsonArray("Items").get(1).getAsJsonObject().addProperty("Status", 3);
		}
		login("manager");
		MainActivity main = main(3);
		String paused = project(list(main), 1).getName();
		FindSomeProjectActivity find = filter(main);
		find.findViewById(R.id.et_status_findsomeproject).performClick();
		choose("暂停", false);
		find.findViewById(R.id.btn_sure_findsomeproject).performClick();
		assertTrue(Stubs.waitFor(() -> rows(list(main)) == 1));
		assertEquals(paused, project(list(main), 0).getName());
		assertEquals(3, main.getManageDate_Condition().getStatu());
	}

	/**
	 * Changes the password of the server user at index 1 after login. The filter's search is
	 * refused, the filter screen stays open and the main list keeps its 3 rows.
	 */
	@Test
	public void filterShowsARefusedSearchAndStaysOpen() throws Exception {
		login("manager");
		MainActivity main = main(3);
		FindSomeProjectActivity find = filter(main);
		synchronized (Stubs.api) { // 密码已在别处修改
			Stubs.api.db.getAsJsonArray("Users").get(1).getAsJsonObject().addProperty("Password", "654321");
		}
		find.findViewById(R.id.btn_sure_findsomeproject).performClick();
		assertTrue(Stubs.waitFor(() -> "用户名或密码错误.".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(find.isFinishing());
		assertEquals(3, rows(list(main)));
	}

	/** 让/ItemApi/ItemList出错(服务器500，应答为空)或恢复 */
	static void failItemList(boolean fail) {
		// Failure is switched on by adding an empty object and off by removing the last element,
		// so calls must alternate true and false, with no other item added in between.
		synchronized (Stubs.api) {
			JsonArray items = Stubs.api.db.getAsJsonArray("Items");
			if (fail)
				items.add(new JsonObject());
			else
				items.remove(items.size() - 1);
		}
	}
}
