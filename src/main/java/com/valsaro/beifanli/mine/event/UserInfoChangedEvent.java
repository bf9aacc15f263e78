/*
 * Posted by the profile edit page after the server accepted a change. It is a PrivacyEvent, so the
 * event bus (which delivers to subscribers of supertypes) hands it to the personal info page too.
 */
package com.valsaro.beifanli.mine.event;

import com.valsaro.beifanli.mine.misc.PrivacyEvent;

public class UserInfoChangedEvent extends PrivacyEvent {
}
