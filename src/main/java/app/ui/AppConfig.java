/*
 * Holds process-wide static state that the listeners read and write, such as the saved bill list,
 * the login name and the request info sent with each service call. It also holds a check-digit
 * test for 10-digit national codes.
 */
package app.ui;

import com.belsator.customer.objects.BillIdEntity;
import com.belsator.customer.objects.InfoEntity;
import com.belsator.customer.objects.NewsEntity;

import java.util.ArrayList;

public class AppConfig {
    public static ArrayList<NewsEntity> news = new ArrayList<>();
    public static boolean canPickRegion = false;
    public static ArrayList<BillIdEntity> bills = new ArrayList<>();
    public static boolean isFirstRun;
    public static Province selectedProvince = Province.Kordestan;
    public static String username = "";
    public static String servicePassword = "<SERVICE_PASSWORD>";
    /**
     * Starts null. The listeners write its fields before each request, so it must be assigned
     * before any of them runs.
     */
    public static InfoEntity currentInfo;
    public static String serverAddress = "";
    public enum Province {
        Ostan_Khorasan,
        Mashhad,
        Kerman_Jonob,
        Kerman_Shomal,
        Kordestan,
        Bojnord,
        Birjand,
        Semnan,
        ADF
    }



    // Validates a 10-digit national code by its check digit
    public static boolean isValidNationalCode(String code) {
        if (code.length() != 10) {
            return false;
        }
        // Removing every copy of the first digit leaves nothing only when all ten digits are
        // equal, so a code like 1111111111 is rejected.
        if (code.replace(code.substring(0, 1), "").equals("")) {
            return false;
        }
        if (!code.matches("[0-9]+")) {
            return false;
        }

        char[] chArr = code.toCharArray();
        int chArrLength = chArr.length - 1;
        int num = 0;
        int i;
        // Weights the first nine digits 10 down to 2. For 1234567891 the sum is 210 and 210 % 11
        // is 1, so the check digit must be 1 and the code passes.
        for (i = 0; i < chArrLength; i++) {
            num = ((10 - i) * Integer.parseInt(String.valueOf(chArr[i]))) + num;
        }
        i = num % 11;
        String result = "";
        if (i < 2) {
            result += code.substring(0, 9) + String.valueOf(i);
        } else {
            result += code.substring(0, 9) + String.valueOf(11 - i);
        }
        if (result.equals(code)) {
            return true;
        }
        return false;
    }
}
