/*
 * Pairs getter and setter for a contacts-name Handler.
 */
package cn.com.zalrifen.decoration;

import cn.com.zalrifen.decoration.domain.Handler;

interface getName {
	public Handler getContactsName();

	public void setContactsName(Handler contactsName);
}
