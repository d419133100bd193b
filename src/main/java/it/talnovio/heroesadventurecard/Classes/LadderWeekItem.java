package it.talnovio.heroesadventurecard.Classes;

/**
 * One past tournament week of the hall of fame, as the server sends it (Gson maps the JSON keys
 * to these fields): the week number, the podium (pos1..pos3, shown as text), the four tournament
 * powers (indexes into the skill list) and the rules number.
 */
public class LadderWeekItem {
    private int week;
    private String pos1, pos2, pos3;
    private int skill1, skill2, skill3, skill4;
    private int rules;

    public int getWeek() {
        return week;
    }

    public String getPos1() {
        return pos1;
    }

    public String getPos2() {
        return pos2;
    }

    public String getPos3() {
        return pos3;
    }

    public int getSkill1() {
        return skill1;
    }

    public int getSkill2() {
        return skill2;
    }

    public int getSkill3() {
        return skill3;
    }

    public int getSkill4() {
        return skill4;
    }

    public int getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return "week:" + week + " pos1:" + pos1 + " pos2:" + pos2 + " pos3:" + pos3 + " skills:" + skill1 + "/" + skill2
                + "/" + skill3 + "/" + skill4 + " rules:" + rules;
    }
}
