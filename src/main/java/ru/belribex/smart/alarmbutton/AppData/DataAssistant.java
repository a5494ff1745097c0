/*
 * Normalizes phone input to digits that start with 7, at most 11 long, and checks phone and email
 * strings against simple format rules.
 */
package ru.belribex.smart.alarmbutton.AppData;

public final class DataAssistant {

    //ковертируем номер телфона в необходимый формат
    //1глушим все символы кроме цифр
    //2первой цифрой будет 7а не 8
    public static String PhoneFilter(String phone){
        phone = phone.replaceAll("[\\D]","");
        if (phone.length() > 0){
            // A single typed 8 becomes 7, so the number starts correctly from the first digit.
            if (phone.length() == 1) {
                if (phone.substring(0,1).equals("8")) {
                    phone = "7";
                }
            }
            // Only an 11-digit number swaps a leading 8: "8 (912) 345-67-89" gives "89123456789",
            // then "79123456789".
            if (phone.length() == 11){
                if (phone.substring(0,1).equals("8")) {
                    phone = "7"+phone.substring(1);
                }
            }
            // Any other first digit gets 7 prepended, so "9123" becomes "79123". Empty input skips
            // all of this.
            if (!phone.substring(0,1).equals("7")){
                phone = "7"+phone;
            }
        }
        if (phone.length() >11){
            phone = phone.substring(0,11);
        }
        return phone;
    }
    //возвращает true если формат номера валиченый
    public static boolean PhoneValidator(String phone){
        return phone.matches("^[7]{1}\\d{10}$");
    }

    //возвращает true если формат email валиченый
    public static boolean EmailValidator(String email){
        if (email.contains(("@"))){
            String [] dog_s = email.split("@");
            if (dog_s.length == 2){
                if ((dog_s[0].length()>1)&&(dog_s[1].contains("."))) {
                    String[] dot_s = dog_s[1].split("\\.");

                    if ((dot_s.length >= 2)&&(dot_s[dot_s.length-1].length()>=2)){
                        return  true;
                    }
                }
            }
        }
        return false;
    }

}
