package com.adobe.ims.push.android.model;

import android.util.Log;

import com.adobe.ims.push.android.auxiliary.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *    class that models the data contained in a QR code
 */

public class TotpUriData {

    private static final String TAG = "QRcode";

    private String mSecret;
    private Integer mDigits;
    private Integer mPeriod;
    private String mIssuer;
    private String mAccount;
    private String mAlgorithm;


    /**
     * POJO Qr Code parsed Exception.
     */
    public class QrCodeException extends Exception
    {
        @Override
        public String getMessage(){
            return "Wrong Qr code format";
        }
    }

    /**
     * Static Utilities class to parse a URL stored in a QR code
     */
    static class TotpUriParser{

        /**
         * getParameterValueFromUrl from given parameter name.
         * It returns null if it doesn't find the parameter name in URL
         */
        static String getParameterValueFromUrl(String url, String name){
            // Plain substring search, so "secret=" also matches inside another name ending in it,
            // such as "xsecret=", or inside the label.
            int i = url.indexOf(name+"=");
            if(i==-1)
                return null;
            int j = url.indexOf("&",i+(name+"=").length());
            String paramValue = "";
            if(j==-1){
                // No following '&' means the value runs to the end of the URL.
                paramValue = url.substring(i+(name+"=").length());
            }
            else{
                paramValue = url.substring(i+(name+"=").length(),j);
            }
            try {
               // The value is URL-decoded, so '+' becomes a space and "%3D" becomes "=".
               return (URLDecoder.decode(paramValue,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
            }
            return null;
        }

        /**
         * Get Label and issuer Id from the URL
         */
        static Label getLabel(String url){
            // Without a '?' there is no query, so the URI is rejected.
            if(url.indexOf('?')==-1)
                return null;
            String rawLabel = url.substring("otpauth://totp/".length(),url.indexOf('?'));
            try {
                String decodedLabel = URLDecoder.decode(rawLabel, "UTF-8");
                //If label doesn't contain an : it means it has no IssuerId
                if(decodedLabel.indexOf(':')==-1)
                {
                    return new Label(decodedLabel,null);
                }
                else
                {
                    // Splits on every ':', so "a:b:c" keeps only "a" and "b"; "a:" has no
                    // account name and is rejected. "a: b" gives the account "b".
                    String[] result = decodedLabel.split(":");
                    if(result.length<2)
                        return null;
                    String issuer = result[0];
                    String label = result[1].trim();
                    return new Label(label,issuer);
                }
            } catch (UnsupportedEncodingException e) {
                Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
            }
            return null;
        }
    }

    public static class Label {
        String mAccount;
        String mIssuer;

        public Label(String mAccount, String mIssuer) {
            this.mAccount = mAccount;
            this.mIssuer = mIssuer;
        }

        public String getAccount() {
            return mAccount;
        }

        public String getIssuer() {
            return mIssuer;
        }
    }

    public static class Fields {
        public static final String SECRET="secret";
        public static final String ISSUER= "issuer";
        public static final String PERIOD = "period";
        public static final String ALGORITHM = "algorithm";
        public static final String DIGITS = "digits";
    }
    /**
     * Throws QrCodeException for a missing scheme, secret or '?', a label with an issuer but no
     * account name, a mismatched issuer, a negative digits value or a period below 1.
     */
    public TotpUriData(String url) throws QrCodeException
    {
        if(url.indexOf("otpauth://")!=0)
            throw new QrCodeException();

        this.mSecret = TotpUriParser.getParameterValueFromUrl(url,"secret");
        if(this.mSecret==null)
            throw new QrCodeException();

        //Get Label data
        TotpUriData.Label label = TotpUriParser.getLabel(url);
        if(label==null)
            throw new QrCodeException();

        //Validate issuer label against issuer parameter, if any:
        this.mIssuer = TotpUriParser.getParameterValueFromUrl(url,"issuer");
        // The issuer parameter and the label prefix must agree exactly, case-sensitively.
        if(label.mIssuer!=null && mIssuer!=null && !label.mIssuer.equals(mIssuer))
            throw new QrCodeException();

        // Issuer is never null after this: the parameter wins, then the label prefix, else the
        // empty string.
        if(label.mIssuer==null && mIssuer==null)
            mIssuer = "";
        else if(mIssuer==null)
            mIssuer = label.mIssuer;

        //As QR code only contains one Id, we consider is as the label one
        this.mAccount = label.mAccount;

        //Now parse digits with default behavior
        try{
            // A missing or non-numeric value gives NumberFormatException and the default of 6;
            // zero is accepted.
            mDigits = Integer.parseInt(TotpUriParser.getParameterValueFromUrl(url,"digits"));
            if(mDigits<0)
                throw new QrCodeException();
        }
        catch(NumberFormatException e)
        {
            mDigits = 6;
        }
        try{
            // Same rule as digits, with a default of 30, except that a value of 0 is rejected too.
            mPeriod = Integer.parseInt(TotpUriParser.getParameterValueFromUrl(url,"period"));
            if(mPeriod<=0)
                throw new QrCodeException();
        }
        catch(NumberFormatException e)
        {
            mPeriod = 30;
        }

        // The algorithm text is not validated; any value given in the URI is kept.
        this.mAlgorithm = TotpUriParser.getParameterValueFromUrl(url,"algorithm");
        //Default algorithm is SHA1
        if(this.mAlgorithm==null) {
            this.mAlgorithm = "SHA1";
        }
    }

    public TotpUriData(){

    }
    public TotpUriData(
            String issuer,
            String account,
            String secret,
            String mAlgorithm,
            Integer mDigits,
            Integer mPeriod
    ) {
        this.mIssuer=issuer;
        this.mAccount=account;
        this.mSecret=secret;
        this.mAlgorithm=mAlgorithm;
        this.mDigits=mDigits;
        this.mPeriod = mPeriod;
    }
    public void setIssuer(String issuer){
        this.mIssuer=issuer;
    }

    public String getIssuer(){
        return(this.mIssuer);
    }
    public void setAlgorithm(String mAlgorithm){
        this.mAlgorithm = mAlgorithm;
    }

    public String getAlgorithm(){
        return(this.mAlgorithm);
    }
    public void setAccount(String account){
        this.mAccount = account;
    }

    public String getAccount(){
        return this.mAccount;
    }

    public void setDigits(Integer digits){
        this.mDigits = digits;
    }

    public Integer getDigits(){
        return this.mDigits;
    }

    public void setPeriod(Integer period){
        this.mPeriod = period;
    }

    public Integer getPeriod(){
        return this.mPeriod;
    }

    public void setSecret(String secret) {
        this.mSecret = secret;
    }

    public String getSecret() {
        return this.mSecret;
    }



}
