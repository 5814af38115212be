// Stand-in for the virtual-app engine (com.lh.magic), which is not available: outcome of LibCore.installPackage.
package com.lh.magic.remote;

public class InstallResult {
    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;
}
