// Stand-in for Umeng's update SDK UpdateResponse (no registry serves it): what is known about a
// newer version (sizes in bytes, as text).
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String size;
    public String target_size;
    public boolean delta;
}
