/*
 * Plain holder for a store position: latitude, longitude, store name and the number uno, with one
 * getter and one setter per field. The fields are package-private, so code in this package can
 * also read and write them directly. The constructor sets all four fields, and nothing here checks
 * their ranges.
 */
package tw.com.bravimex.rjcafe2.Misc;

public class Pos {
          double lat;
          double lon;
          String storename;
          int uno;

          public Pos(double lat,double lon,String storename,int uno) {
              this.lat = lat;
              this.lon = lon;
              this.storename = storename;
              this.uno = uno;
          }

          public void setLat(double lat){
              this.lat=lat;
          }

          public void setLon(double lon){
              this.lon=lon;
          }

          public  void  setStorename(String storename){this.storename=storename;}

          public void setUno(int uno){this.uno=uno;}

          public double getLat(){
              return this.lat;
          }

          public double getLon(){
              return this.lon;
          }

          public String getStorename(){return this.storename;}

          public int getUno(){return this.uno;}

    }
