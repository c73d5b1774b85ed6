/*
 * Plain record for one datum entry: a title, a meaning, a private projection string reached
 * through getProjCheck and setProjCheck, and an int check. Title, meaning and check are also
 * public, so direct writes and setters change the same values.
 */
package pelraro.survey.survey_soft;

public class datum_model{
    public String title,meaning;
    private String checkproj;
    public int check;

    /**
     * Arguments map in order to title, meaning, checkproj and check.
     */
    public datum_model(String t,String a,String b,int c){
        title = t;
        meaning = a;
        checkproj = b;
        check = c;
    }


    // getter methods
    public String getTitle(){
        return title;
    }

    public String getMeaning(){
        return meaning;
    }

    public String getProjCheck(){
        return checkproj;
    }

    public int getCheck(){
        return check;
    }


    //setter methods
    public void setCheck(int start){
        check = start;
    }

    public void setTitle(String t){
        title = t;
    }

    public void setMeaning(String m){
        meaning = m;
    }

    public void setProjCheck(String n){
        checkproj = n;
    }
}
