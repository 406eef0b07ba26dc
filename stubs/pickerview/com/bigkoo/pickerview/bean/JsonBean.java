// Stand-in for the Android-PickerView library's region bean (no registry serves it): a province of assets/province.json, [{"name":..., "city":[{"name":..., "area":[...]}]}], read with Gson.
package com.bigkoo.pickerview.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Holds one province with its cities and each city's area names, and gives the province name as
 * its picker label.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
