/*
 * Action returning the MemberFragment class object rather than an instance, so the caller must
 * instantiate it.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.compat.fragment.MemberFragment;

public class GoToMemberFragmentAction extends AbstractAction<Void> {

    @Override
    public Object action() {
        return MemberFragment.class;
    }
}
