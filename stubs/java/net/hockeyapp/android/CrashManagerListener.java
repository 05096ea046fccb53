// Stand-in for HockeySDK's crash listener (the served HockeySDK returns boolean where the code
// overrides Boolean): the answers the code gives to the crash manager.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    /**
     * Whether crashes found at start are sent without asking.
     */
    public Boolean onCrashesFound() {
        return false;
    }
}
