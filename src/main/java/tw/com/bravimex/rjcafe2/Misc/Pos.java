package tw.com.bravimex.rjcafe2.Misc;

public class Pos {
          double lat;
          double lon;
          String storename;
          int uno;

          public Pos(double a,double b,String c,int d) {
              this.lat = a;
              this.lon = b;
              this.storename = c;
              this.uno =d;
          }

          public void setLat(double a){
              this.lat=a;
          }

          public void setLon(double b){
              this.lon=b;
          }

          public  void  setStorename(String c){this.storename=c;}

          public void setUno(int d){this.uno=d;}

          public double getLat(){
              return this.lat;
          }

          public double getLon(){
              return this.lon;
          }

          public String getStorename(){return this.storename;}

          public int getUno(){return this.uno;}

    }
