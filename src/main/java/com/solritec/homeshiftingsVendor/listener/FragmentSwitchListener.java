package com.solritec.homeshiftingsVendor.listener;

public interface FragmentSwitchListener {
    void switchFragment(int fragment);
}
