package cn.com.zalrifen.decoration.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.zalrifen.decoration.domain.User.TYPE_POSTPERMISSION;
import cn.com.zalrifen.decoration.domain.User.TYPE_USER;

import org.junit.Test;

/** 发帖、编辑、删除权限随用户类型和帖子作者而定 */
public class UserPermissionTest {
	private static final int ME = 7, OTHER = 8;

	/**
	 * Clears the permission list before adding to it, so permissions set by an earlier test on the
	 * shared user don't carry over. The user ID is always ME, so an author ID of ME means the
	 * user's own post.
	 */
	private User login(int userType, int... permissionIDs) {
		User user = User.getInstace();
		user.setUserID(ME);
		user.setUserType(userType);
		user.getPermissions().clear();
		for (int id : permissionIDs) {
			Permission p = new Permission();
			p.setBuesnessPermissionID(id);
			user.getPermissions().add(p);
		}
		return user;
	}

	@Test
	public void companyPostsEditsOwnAndDeletesAny() {
		// Type code 3 with no permissions is expected to read as COMPANY. Such a user may edit
		// only its own posts but may delete anyone's.
		User user = login(3);
		assertEquals(TYPE_USER.COMPANY, user.getUserType_E());
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.ADD, ME));
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.EDIT, ME));
		assertFalse(user.JudgePermission(TYPE_POSTPERMISSION.EDIT, OTHER));
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.DEL, OTHER));
	}

	@Test
	public void projectManagerPostsAndDeletesAny() {
		// Type code 1 alone reads as MEMBER (see the next test), so the project-manager permission
		// is what is expected to raise this user to MANAGE.
		User user = login(1, Permission.PERMISSION_PROJECTMANAGER);
		assertEquals(TYPE_USER.MANAGE, user.getUserType_E());
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.ADD, ME));
		assertFalse(user.JudgePermission(TYPE_POSTPERMISSION.EDIT, OTHER));
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.DEL, OTHER));
	}

	@Test
	public void memberAndCustomerOnlyTouchOwnPosts() {
		// Type code 1 without permissions is expected to read as MEMBER.
		assertOwnPostsOnly(login(1));
		assertEquals(TYPE_USER.MEMBER, User.getInstace().getUserType_E());
		// Type code 4 with the customer permission reads as CUSTOMER. Like a member, it may add
		// nothing and may touch only its own posts.
		assertOwnPostsOnly(login(4, Permission.PERMISSION_CUSTOMER));
		assertEquals(TYPE_USER.CUSTOMER, User.getInstace().getUserType_E());
	}

	private void assertOwnPostsOnly(User user) {
		assertFalse(user.JudgePermission(TYPE_POSTPERMISSION.ADD, ME));
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.EDIT, ME));
		assertTrue(user.JudgePermission(TYPE_POSTPERMISSION.DEL, ME));
		assertFalse(user.JudgePermission(TYPE_POSTPERMISSION.EDIT, OTHER));
		assertFalse(user.JudgePermission(TYPE_POSTPERMISSION.DEL, OTHER));
	}
}
