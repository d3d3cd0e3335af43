/*
 * Console experiment with the Nashorn JavaScript engine: a query is split on spaces, the token
 * kollane is wrapped in single quotes so the engine reads it as a string literal, and the tokens
 * are joined back into sbf. The rebuilt expression is then evaluated with a, b and c bound as
 * script variables.
 */
package org.quavozo.main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

public class JSKatse {
    public static void main(String[] args) throws ScriptException {

        String query = "a == 2 && b != 2";
        String quer = "a == kollane";
        StringBuffer sbf = new StringBuffer();

        String[] parse = quer.split(" ");

        if (Arrays.asList(parse).contains("kollane"))
        {
            System.out.println(Arrays.asList(parse).indexOf("kollane"));
            String j = "kollane";
            // "kollane" has seven characters, so substring(0,7) keeps all of it and x is
            // 'kollane'; parse becomes [a, ==, 'kollane'].
            String x = "'" + j.substring(0,7) + "'";
            parse[2] = x;
            System.out.println(Arrays.toString(parse));

            if (parse.length > 0)
            {
                // Joining with single spaces gives "a == 'kollane'".
                sbf.append(parse[0]);
                for (int i = 1; i < parse.length; i++)
                {
                    sbf.append(" ").append(parse[i]);
                }
            }
            System.out.println(sbf.toString());





        }

        // getEngineByName returns null when no engine with that name is installed.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        SimpleBindings variables = new SimpleBindings();
        variables.put("a","kollane");

        variables.put("b", 1);
        variables.put("c","random");
        // With a bound to "kollane", "a == 'kollane'" evaluates to true.
        System.out.println(engine.eval(sbf.toString(), variables));
        variables.clear();
        variables.put("a",12);
        variables.put("b",1);
        variables.clear();
    }

    /**
     * Returns three columns A, B and C of two doubles each in a HashMap, which does not keep the
     * header order.
     */
    private Map<String,List<Object>> findResults()
    {
        List<String> headers = new ArrayList<>();
        headers.add("A");
        headers.add("B");
        headers.add("C");
        Map<String,List<Object>> map = new HashMap<>();
        for (String s: headers)
        {
            map.put(s, new ArrayList<>());
        }

        map.get("A").add(2.3);
        map.get("A").add(1.5);
        map.get("B").add(6.1);
        map.get("B").add(4.8);
        map.get("C").add(1.2);
        map.get("C").add(2.3);

        return map;


    }
}
