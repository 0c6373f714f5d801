/*
 * Chart payload made of two parallel lists, where names.get(i) labels values.get(i); callers fill
 * both through the live getters.
 */
package kd.bos.eye.spi;

import java.util.ArrayList;
import java.util.List;

public class BaseChartData {
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public List<String> getNames() {
        return names;
    }

    public List<Object> getValues() {
        return values;
    }
}
