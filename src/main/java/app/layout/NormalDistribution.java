/*
 * Normal distribution helpers: an inverse CDF by piecewise rational approximations, and quantiles,
 * CDF or density values for any mean and standard deviation. The CDF is 0.5 plus normalCdfTail,
 * which evaluates one of several fitted expansions chosen by the integer part of |x|.
 * evalPolynomial does the Horner evaluation, and adjustedFloor keeps rounding just below an
 * integer from picking the wrong range.
 */
package app.layout;

class NormalDistribution
{

	 // the inverse normal distribution
	 public static double inverseNormalCdf(double p)
     {
         double val;
         double sample = p - 0.5;
         // Central region, |p - 0.5| up to 0.425: a ratio of two degree-7 polynomials in 0.180625
         // - q²; p = 0.5 gives q = 0 and so 0.
         if (Math.abs(sample) <= 0.425)
         {
             double r = 0.180625 - (sample * sample);
             val = sample * (((((((2509.0809287301227 * r + 33430.57558358813) * r + 67265.7709270087) * r + 45921.95393154987) * r + 13731.69376550946) * r + 1971.5909503065513) * r + 133.14166789178438) * r + 3.3871328727963665);
             val /= (((((((5226.495278852854 * r + 28729.085735721943) * r + 39307.89580009271) * r + 21213.794301586597) * r + 5394.196021424751) * r + 687.1870074920579) * r + 42.31333070160091) * r + 1.0);
         }
         else
         {
             // Tails work on the smaller of p and 1 - p, with r = sqrt(-ln p); the sign is
             // restored from q at the end.
             if (sample > 0.0)
             {
                 p = 1.0 - p;
             }
             double r = Math.sqrt(-Math.log(p));
             // r up to 5 covers p down to e^-25, about 1.4e-11, and smaller p uses the third fit.
             // Example p = 0.975: q = 0.475, p becomes 0.025, r ≈ 1.921, giving about 1.96.
             if (r <= 5.0)
             {
                 r += -1.6;
                 val = ((((((0.0007745450142783414 * r + 0.022723844989269184) * r + 0.2417807251774506) * r + 1.2704582524523684) * r + 3.6478483247632045) * r + 5.769497221460691) * r + 4.630337846156546) * r + 1.4234371107496835;
                 val /= (((((((1.0507500716444169e-09 * r + 0.0005475938084995345) * r + 0.015198666563616457) * r + 0.14810397642748008) * r + 0.6897673349851) * r + 1.6763848301838038) * r + 2.053191626637759) * r + 1.0);
             }
             else
             {
                 r += -5.0;
                 val = ((((((2.0103343992922881e-07 * r + 2.7115555687434876e-05) * r + 0.0012426609473880784) * r + 0.026532189526576124) * r + 0.29656057182850487) * r + 1.7848265399172913) * r + 5.463784911164114) * r + 6.657904643501103;
                 val /= (((((((2.0442631033899397e-15 * r + 1.421511758316446e-07) * r + 1.8463183175100548e-05) * r + 0.0007868691311456133) * r + 0.014875361290850615) * r + 0.1369298809227358) * r + 0.599832206555888) * r + 1.0);
             }
             if (sample < 0.0)
             {
                 val = -val;
             }
         }
         return val;
     }

	/**
	 * Shifts and scales the standard quantile: mean 10, sd 2 and val 0.975 give about 10 + 2 ×
	 * 1.96 = 13.92.
	 */
	public static double quantile(double val, double mean, double standardDeviation)
	  {
	      
	      double standardVal = inverseNormalCdf(val);
	      return mean + standardDeviation * standardVal;
	  }

	   /**
	    * Standardises val, then returns 0.5 plus the tail term for the CDF, or the standard
	    * density divided by standardDeviation for the PDF, so the density integrates to 1 at any
	    * scale.
	    */
	   public static double normalCdfOrPdf(double val, double mean , double standardDeviation, boolean cdf)
	     {
	         if (cdf)
	         {
	             return normalCdfTail((val - mean)/standardDeviation) + 0.5;
	         }
	         else
	         {
	        	 return normalPdf((val - mean)/standardDeviation) / standardDeviation;
	         }
	      }
	   
	   /**
	    * Horner's rule over term[0..n], with term[n] the highest coefficient; {1, 2, 3} with n = 2
	    * at 2 gives 3, then 8, then 17 = 1 + 2·2 + 3·4.
	    */
	   private static double evalPolynomial(double[] term, int n, double param)
	     {
	         double val = term[n];
	         n--;
	         while (n >= 0)
	         {
	             val *= param;
	             val += term[n];
	             n--;
	         }
	         return val;
	     }
	   
	   /**
	    * Relative tolerance of 3.55e-15 times |a|; when a is 0 only exact equality passes.
	    */
	   private static boolean nearlyEqual(double a, double b)
	     {
	         if (a == b)
	             return true;
	         if (Math.abs(a - b) < Math.abs(a) * 3.552713678800501e-15)
	             return true;
	         return false;
	     }
	   
	   public static double standardNormalCdf(double val)
	  {
          return normalCdfTail(val) + 0.5;        
	  }
	   
	   /**
	    * 0.3989422804014327 is 1/sqrt(2π), making this the standard normal density.
	    */
	   private static double normalPdf(double val)
	     {
	         return Math.exp(-val * val / 2.0) * 0.3989422804014327;
	     }

	   // signed distance of the standard normal CDF from 0.5
	   private static double normalCdfTail(double param){  
		   
	             double[] coef01 = new double[] 
	             {
	                 0.3989422804014327,
	                 -0.06649038006690546,
	                 0.00997355701003582,
	                 -0.00118732821548045,
	                 0.00011543468761616,
	                 -0.0000094446562595,
	                 0.00000066596935163,
	                 -0.00000004122667415,
	                 0.00000000227352982,
	                 -0.00000000011301172,
	                 0.00000000000511243,
	                 -0.00000000000021218
	             };
	             double[] coef02 = new double[] 
	             {
	                  0.4772498680518208,
	                  0.05399096651318805,
	                  -0.05399096651318805,
	                  0.02699548325659403,
	                  -0.00449924720943234,
	                  -0.00224962360471617,
	                  0.00134977416282970,
	                  -0.00011783742691370,
	                  -0.00011515930357476,
	                  0.00003704737285544,
	                  0.00000282690796889,
	                  -0.00000354513195524,
	                  0.00000037669563126,
	                  0.00000019202407921,
	                  -0.00000005226908590,
	                  -0.00000000491799345,
	                  0.00000000366377919,
	                  -0.00000000015981997,
	                  -0.00000000017381238,
	                  0.00000000002624031,
	                  0.00000000000560919,
	                  -0.00000000000172127,
	                  -0.00000000000008634,
	                  0.00000000000007894
	             };
	             double[] coef03 = new double[] 
	             {
	                  0.49996832875816688,
	                  0.00013383022576489,
	                  -0.00026766045152977,
	                  0.00033457556441221,
	                  -0.00028996548915725,
	                  0.00018178605666397,
	                  -0.00008252863922168,
	                  0.00002551802519049,
	                  -0.00000391665839292,
	                  -0.00000074018205222,
	                  0.00000064422023359,
	                  -0.00000017370155340,
	                  0.00000000909595465,
	                  0.00000000944943118,
	                  -0.00000000329957075,
	                  0.00000000029492075,
	                  0.00000000011874477,
	                  -0.00000000004420396,
	                  0.00000000000361422,
	                  0.00000000000143638,
	                  -0.00000000000045848
	             };
	             double[] coef04 = new double[] 
	             {
	                 -1,
	                 1,
	                 -3,
	                 15,
	                 -105
	             };
	             double stan = 0.0; 
	             double absEta = Math.abs(param);
	             // intEta picks the expansion: 0 uses an odd series in x, 1 and 2 a fit around 2,
	             // 3 and 4 a fit around 4, and 5 or more the asymptotic tail.
	             double intEta = (short)adjustedFloor(absEta);

	             if (intEta == 0.0)
	             {
	                 // |x| times a series in x², with the sign restored below; x = 0 gives 0, so
	                 // the CDF is 0.5.
	                 stan = absEta * evalPolynomial(coef01,11, param * param);
	             }
	             else if (intEta >= 1.0 && intEta <= 2.0)
	             {
	                 stan = evalPolynomial(coef02, 23, absEta - 2.0);
	             }
	             else
	             {
	                 if (intEta >= 3.0 && intEta <= 4.0)
	                 {
	                     stan = evalPolynomial(coef03,20, absEta - 4.0);
	                 }
	                 else
	                 {                    
	                     // Asymptotic form: density over |x| times -1 + 1/x² - 3/x⁴ + ..., so stan
	                     // stays just below 0.5.
	                     stan = normalPdf(absEta) * evalPolynomial(coef04, coef04.length-1, 1.0 / (absEta * absEta)) / absEta;
	                     stan = 0.5 + stan;
	                 }
	             }
	             
	             // Odd symmetry: a negative x gives the negated distance, so the CDF is 0.5 minus
	             // it.
	             if (param < 0)
	             {
	                 stan = -stan;
	             }
	             return stan;
	        }

	   // floor that treats a value just below the next integer as that integer
	   private static double adjustedFloor(double value)
	   {
	       double floorValue = Math.floor(value);
	       // 2.9999999999999996 floors to 2, but value - 1 is within tolerance of 2 while value is
	       // not, so 3 is returned.
	       if (nearlyEqual(value - 1.0, floorValue) && !nearlyEqual(value, floorValue))
	       {
	           return floorValue + 1.0;
	       }
	       return floorValue;
	   }
}
