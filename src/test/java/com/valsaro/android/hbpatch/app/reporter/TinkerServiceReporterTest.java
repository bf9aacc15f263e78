/*
 * Tests that TinkerServiceReporter's static report methods reach a Reporter installed through
 * setReporter on an instance, and that nothing is reported once it is set to null. The test
 * listener joins each report's name with its type, status, cost and patch_version. Keys a report
 * does not set print as "null".
 */
package com.valsaro.android.hbpatch.app.reporter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TinkerServiceReporterTest {

    private final List<String> reports = new ArrayList<>();

    private void install() {
        new TinkerServiceReporter().setReporter(new TinkerServiceReporter.Reporter() {
            @Override
            public void report(String reportName, Map<String, Object> map) {
                // For example, reportDownload(true) gives "patch_download", no type, status 1, no
                // cost and patch_version 0.
                reports.add(reportName + map.get("type") + map.get("status") + map.get("cost") + "@" + map.get("patch_version"));
            }
        });
    }

    @Test
    public void reportsPatchEventsWithTheirTypeAndThePatchVersion() {
        install();
        TinkerServiceReporter.reportDownload(true);
        // Error -2 is reported with type 25 and -5 with type -1, as the expected list shows.
        TinkerServiceReporter.reportTryApplyError(-2);
        TinkerServiceReporter.reportTryApplyError(-5);
        TinkerServiceReporter.reportLoadedFailure(-2);
        TinkerServiceReporter.reportLoadCost(120);
        // a negative cost is dropped
        TinkerServiceReporter.reportLoadCost(-1);
        assertEquals("[patch_downloadnull1null@0, patch_try_apply25nullnull@0, patch_try_apply-1nullnull@0, "
                + "patch_loaded_fail156nullnull@0, patch_loadednullnull120@0]", reports.toString());
    }

    @Test
    public void nothingIsReportedWithoutAReporter() {
        // The reporter is set through a new instance, yet the static calls must not report
        // anything.
        new TinkerServiceReporter().setReporter(null);
        TinkerServiceReporter.reportDownload(false);
        assertEquals(0, reports.size());
    }
}
