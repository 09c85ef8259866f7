// Stand-in for Umeng's update SDK UmengDialogButtonListener (no registry serves it): told which
// button of the update dialog was pressed.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
