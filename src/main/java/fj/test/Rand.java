package fj.test;

import fj.F;
import fj.data.Option;

import java.util.Random;

/**
 * A random number generator which can be re-seeded with a long valued key.
 */
public final class Rand {
  /**
   * Takes an optional seed, then the bounds; with no seed, each call draws from a fresh unseeded
   * Random.
   */
  private final F<Option<Long>, F<Integer, F<Integer, Integer>>> f;
  private final F<Option<Long>, F<Double, F<Double, Double>>> g;

  private Rand(final F<Option<Long>, F<Integer, F<Integer, Integer>>> f,
      final F<Option<Long>, F<Double, F<Double, Double>>> g) {
    this.f = f;
    this.g = g;
  }

  /**
   * Builds a new Random for every seeded call, so the same seed and bounds always give the same
   * result.
   */
  private static final F<Long, Random> fr = new F<Long, Random>() {
    public Random f(final Long l) {
      return new Random(l);
    }
  };

  /**
   * A random integer number generator
   *
   * @param l The long seed.
   * @param from The lowest possible generated integer.
   * @param to The highest possible generated integer.
   * @return A random integer within the inclusive range.
   */
  public int choose(final long l, final int from, final int to) {
    return f.f(Option.<Long>some(l)).f(from).f(to);
  }

  /**
   * A random integer number generator
   *
   * @param from The lowest possible generated integer.
   * @param to The highest possible generated integer.
   * @return A random integer within the inclusive range.
   */
  public int choose(final int from, final int to) {
    return f.f(Option.<Long>none()).f(from).f(to);
  }

  /**
   * A random double number generator
   *
   * @param l The long seed.
   * @param from The lowest possible generated double.
   * @param to The highest possible generated double.
   * @return A random double within the inclusive range.
   */
  public double choose(final long l, final double from, final double to) {
    return g.f(Option.<Long>some(l)).f(from).f(to);
  }

  /**
   * A random double number generator
   *
   * @param from The lowest possible generated double.
   * @param to The highest possible generated double.
   * @return A random double within the inclusive range.
   */
  public double choose(final double from, final double to) {
    return g.f(Option.<Long>none()).f(from).f(to);
  }

  /**
   * Re-seeds the random number generator.
   *
   * @param seed The new seed this random number generator is to be re-seeded with.
   * @return The re-seeded random number generator.
   */
  public Rand reseed(final long seed) {
    // Every call on the returned generator uses this seed and ignores any seed passed to choose,
    // so repeated calls with equal bounds return equal values.
    return new Rand(new F<Option<Long>, F<Integer, F<Integer, Integer>>>() {
      public F<Integer, F<Integer, Integer>> f(final Option<Long> option) {
        return new F<Integer, F<Integer, Integer>>() {
          public F<Integer, Integer> f(final Integer from) {
            return new F<Integer, Integer>() {
              public Integer f(final Integer to) {
                return Rand.this.f.f(Option.<Long>some(seed)).f(from).f(to);
              }
            };
          }
        };
      }
    }, new F<Option<Long>, F<Double, F<Double, Double>>>() {
      public F<Double, F<Double, Double>> f(final Option<Long> option) {
        return new F<Double, F<Double, Double>>() {
          public F<Double, Double> f(final Double from) {
            return new F<Double, Double>() {
              public Double f(final Double to) {
                return Rand.this.g.f(Option.<Long>some(seed)).f(from).f(to);
              }
            };
          }
        };
      }
    }
    );
  }

  /**
   * The standard random number generator
   */
  public static final Rand standard = new Rand(new F<Option<Long>, F<Integer, F<Integer, Integer>>>() {
    public F<Integer, F<Integer, Integer>> f(final Option<Long> seed) {
      return new F<Integer, F<Integer, Integer>>() {
        public F<Integer, Integer> f(final Integer from) {
          return new F<Integer, Integer>() {
            public Integer f(final Integer to) {
              // The bounds may be given in either order. For example, choose(5, 2) gives min 2 and
              // max 5, and nextInt(4) plus 2 yields 2 to 5.
              final int min = Math.min(from, to);
              final int max = Math.max(from, to);
              return seed.map(fr).orSome(new Random()).nextInt(max - min + 1) + min;
            }
          };
        }
      };
    }
  }
  , new F<Option<Long>, F<Double, F<Double, Double>>>() {
    public F<Double, F<Double, Double>> f(final Option<Long> seed) {
      return new F<Double, F<Double, Double>>() {
        public F<Double, Double> f(final Double from) {
          return new F<Double, Double>() {
            public Double f(final Double to) {
              // Bounds may be reversed here too; the result is min plus a fraction of the span,
              // drawn from nextDouble.
              final double min = Math.min(from, to);
              final double max = Math.max(from, to);
              return min + (max - min) * seed.map(fr).orSome(new Random()).nextDouble();
            }
          };
        }
      };
    }
  }
  );

  /**
   * Constructs a random number generator
   *
   * @param f The function to generate a random integer.
   * @param g The function to generate a random double.
   * @return The random number generator.
   */
  public static Rand rand(final F<Option<Long>, F<Integer, F<Integer, Integer>>> f,
      final F<Option<Long>, F<Double, F<Double, Double>>> g) {
    return new Rand(f, g);
  }
}
