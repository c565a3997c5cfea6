/*
 * Keeps sign-off data in static fields that every caller in the process shares. It holds signature
 * bitmaps and a company stamp bitmap, plus name, NRIC, title, email and phone strings for the
 * officer, tenant, second officer, contractor and second contractor. Callers set the fields
 * directly, test readiness with the two completeness checks, and read each image as a Base64
 * string through Function.encodeToBase64. Values stay from one use to the next until removeData
 * runs, since nothing else here clears them.
 */
package com.obrefen.iops.util;

import android.graphics.Bitmap;

public class SignoutSingleton {
    /**
     * All start as null; a null bitmap counts as not yet signed in the completeness checks.
     */
    public static Bitmap officerSignature = null;
    public static Bitmap tenantSignature = null;
    public static Bitmap companyStamp = null;
    public static Bitmap officer2Signature = null;
    public static Bitmap contractorSignature = null;
    public static Bitmap contractor2Signature = null;

    public static String officerName = null;
    public static String officerNRIC = null;
    public static String officerTitle = null;
    public static String officerEmail = null;
    public static String officerPhone = null;

    public static String tenantName = null;
    public static String tenantNRIC = null;
    public static String tenantTitle = null;
    public static String tenantEmail = null;
    public static String tenantPhone = null;

    public static String officer2Name = null;
    public static String officer2NRIC = null;
    public static String officer2Title = null;
    public static String officer2Email = null;
    public static String officer2Phone = null;

    public static String contractorName = null;
    public static String contractorNRIC = null;
    public static String contractorTitle = null;
    public static String contractorEmail = null;
    public static String contractorPhone = null;

    public static String contractor2Name = null;
    public static String contractor2NRIC = null;
    public static String contractor2Title = null;
    public static String contractor2Email = null;
    public static String contractor2Phone = null;

    /**
     * Sets every field back to null, bitmaps and text alike, so the next sign-off starts empty;
     * the order of these assignments has no effect.
     */
    public static void removeData() {
        officerSignature = null;
        tenantSignature = null;
        companyStamp = null;
        officer2Signature = null;
        contractor2Signature = null;
        contractorSignature = null;

        officerName = null;
        officerNRIC = null;
        officerTitle = null;
        officerEmail = null;
        officerPhone = null;

        tenantName = null;
        tenantNRIC = null;
        tenantTitle = null;
        tenantEmail = null;
        tenantPhone = null;

        officer2Name = null;
        officer2NRIC = null;
        officer2Title = null;
        officer2Email = null;
        officer2Phone = null;

        contractorName = null;
        contractorNRIC = null;
        contractorTitle = null;
        contractorEmail = null;
        contractorPhone = null;

        contractor2Name = null;
        contractor2NRIC = null;
        contractor2Title = null;
        contractor2Email = null;
        contractor2Phone = null;
    }

    /**
     * Handover needs three images: the officer and tenant signatures plus the stamp. The second
     * officer and contractor signatures are ignored, and no text field is checked.
     */
    public static boolean isCompletelySignedHandover() {
        return officerSignature != null && tenantSignature != null && companyStamp != null;
    }

    /**
     * Takeover needs five images and not the tenant's; for example, with everything set except
     * contractor2Signature, this returns false.
     */
    public static boolean isCompletelySignedTakeover() {
        return officerSignature != null && officer2Signature != null && contractorSignature != null && contractor2Signature != null && companyStamp != null;
    }

    /**
     * Each getter passes its bitmap, JPEG format and the number 10 to Function.encodeToBase64 and
     * returns that result unchanged; a null bitmap is passed along without any check here.
     */
    public static String getBase64TenantSignature() {
        return Function.encodeToBase64(tenantSignature, Bitmap.CompressFormat.JPEG, 10);
    }

    public static String getBase64ContractorSignature() {
        return Function.encodeToBase64(contractorSignature, Bitmap.CompressFormat.JPEG, 10);
    }

    public static String getBase64Contractor2Signature() {
        return Function.encodeToBase64(contractor2Signature, Bitmap.CompressFormat.JPEG, 10);
    }

    public static String getBase64OfficerSignature() {
        return Function.encodeToBase64(officerSignature, Bitmap.CompressFormat.JPEG, 10);
    }

    public static String getBase64Officer2Signature() {
        return Function.encodeToBase64(officer2Signature, Bitmap.CompressFormat.JPEG, 10);
    }

    public static String getBase64CompanyStamp() {
        return Function.encodeToBase64(companyStamp, Bitmap.CompressFormat.JPEG, 10);
    }


}
